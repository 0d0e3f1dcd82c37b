/*
 * Exposes two JavaScript actions through Cordova. recordVideo launches the recorder activity with
 * settings prepared in pluginInitialize. When the activity returns, onActivityResult makes a
 * thumbnail, measures the file and answers the stored static callback with the local paths and the
 * size. aliyunUpload reads one JSON argument and uploads either a cover image or a video with the
 * credentials it carries. It settles that call's callback from the upload client's success or
 * failure event. makeJsonType and callbackContext are the shared state that links recordVideo to
 * its later result.
 */
package com.ixvafen.qupaicloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.aliyun.common.utils.StorageUtils;
import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.aliyun.demo.recorder.util.Common;
import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class QuPaiCloud extends CordovaPlugin {

    private static final String TAG = "aliyunUpload";

    /**
     * Replaced by each startUpload call; the upload callback uses its own local copy, not this
     * field.
     */
    private VODUploadClient uploader;
    /**
     * Filter directories handed to the recorder; initAssetPath builds them, with a null first
     * entry.
     */
    private String[] eff_dirs;
    private int resolutionMode;
    private int ratioMode;
    /**
     * Recording length bounds in milliseconds, passed to setMinDuration and setMaxDuration in
     * recordVideo.
     */
    private int min;
    private int max;
    private int gop;
    private VideoQuality videoQuality;
    /**
     * Upload metadata for a video, rebuilt on each video call and not used for covers.
     */
    private VodInfo vodInfo;
    /**
     * These statics are shared by every plugin instance and overwritten by each upload call with
     * that call's values. The upload callback reads its credentials from the call's JSON instead.
     */
    private static String localVideoPath;
    private static String localCoverPath;
    private static String videoUploadAuth;
    private static String videoUploadAddress;
    private static String coverUploadAuth;
    private static String coverUploadAddress;
    private static String uploadType;
    /**
     * Ties the recorder launch to its result: onActivityResult ignores any other request code.
     */
    private static final int RECORD_REQUEST_CODE = 555;
    /**
     * Static and overwritten on every recordVideo, so only the latest recording call's context gets
     * the recording result.
     */
    private static CallbackContext callbackContext;
    /**
     * Chooses which key set makeJson writes; it is empty until recordVideo sets it to record.
     */
    private String makeJsonType = "";

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // initAssetPath only builds path strings. copyAssets starts the copy on a background pool
        // and returns at once, so initialization does not wait for the files.
        initAssetPath();
        copyAssets();
        // 下面是一些默认的参数设置
        resolutionMode = 3;
        ratioMode = 0;
        min = 3000; // 3s的最短时长
        max = 60000; // 最长录制时间
        gop = 5; // 关键帧间距
        videoQuality = VideoQuality.LD; // 视频质量设置
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext1) throws JSONException {
        if (action.equals("recordVideo")) {
            // Stored so onActivityResult can answer the recordVideo call.
            callbackContext = callbackContext1;
           return recordVideo(callbackContext1);
        }
        if (action.equals("aliyunUpload")) {
            return startUpload(args, callbackContext1);
        }
        return false;
    }

    /**
     * Parses the first argument and uploads the file it names. JavaScript hears back only through
     * the client's success or failure events.
     */
    private boolean startUpload(CordovaArgs args, final CallbackContext callbackContext) throws JSONException {

        JSONObject RecordObject;
        try {
            RecordObject = args.getJSONObject(0);
        } catch (JSONException e) {
            // A first argument that is not a JSON object is answered with the parameter error and
            // true, so Cordova does not also flag the action.
            callbackContext.error(ERROR_INVALID_PARAMETERS);
            return true;
        }

        // Each upload call creates a new client and adds exactly one file. Its callback uses that
        // client and this call's arguments, so back-to-back uploads keep their own credentials.
        final VODUploadClient uploader = this.uploader = new VODUploadClientImpl(cordova.getActivity().getApplicationContext());
        VODUploadCallback callback  = new VODUploadCallback(){
            @Override
            public void onUploadSucceed(UploadFileInfo info){
                Log.d(TAG, "onsucceed ------------------" + info.getFilePath());
                // Success carries no payload; the caller only learns that the upload finished.
                callbackContext.success();
            }
            @Override
            public void onUploadFailed(UploadFileInfo info,String code, String message){
                Log.d(TAG, "onfailed ------------------ " + info.getFilePath() + " " + code + " " + message);
                // Only the message is passed on; the code appears only in the log.
                callbackContext.error(message);
            }
            @Override
            public void onUploadProgress(UploadFileInfo info,long uploadedSize, long totalSize){
                // Progress is only logged and is not forwarded to JavaScript.
                Log.d(TAG, "onProgress ------------------ " + info.getFilePath() + " " + uploadedSize + " " + totalSize);
            }
            @Override
            public void onUploadTokenExpired(){
                Log.d(TAG, "onExpired ------------- ");
            }
            @Override
            public void onUploadRetry(String code, String message) { Log.d(TAG, "onUploadRetry ------------- "); }
            @Override
            public void onUploadRetryResume(){
                Log.d(TAG, "onUploadRetryResume ------------- ");
            }
            @Override
            public void onUploadStarted(UploadFileInfo uploadFileInfo){
                // 设置Auth方式的上传凭证
                Log.d(TAG, "onUploadStarted ------------- ");
                // Credentials are picked at upload start from this call's arguments, which are read
                // below before start().
                if (RecordObject.optString("uploadType").equals("cover")) {
                    // optString yields an empty string for a missing key, so any uploadType other
                    // than cover, including none, selects the video credentials here.
                    uploader.setUploadAuthAndAddress(uploadFileInfo, RecordObject.optString("coverUploadAuth"), RecordObject.optString("coverUploadAddress"));
                } else {
                    uploader.setUploadAuthAndAddress(uploadFileInfo, RecordObject.optString("videoUploadAuth"), RecordObject.optString("videoUploadAddress"));
                }
                Log.d("file path:", uploadFileInfo.getFilePath()
                        + ", endpoint: " + uploadFileInfo.getEndpoint()
                        + ", bucket:" + uploadFileInfo.getBucket()
                        + ", object:" + uploadFileInfo.getObject()
                        + ", status:" + uploadFileInfo.getStatus());
            }
        };

        // The callback is registered before a file is added or start is called, so every event of
        // this upload reaches it.
        uploader.init(callback);

        // getString throws JSONException when a key is missing, and the exception leaves execute.
        // The client is then initialized but has no file and is never started.
        uploadType = RecordObject.getString("uploadType");
        if (uploadType.equals("cover")) {
            Log.e(TAG, "图片上传-------------");
            localCoverPath = RecordObject.getString("localCoverPath");
            coverUploadAuth = RecordObject.getString("coverUploadAuth");
            coverUploadAddress = RecordObject.getString("coverUploadAddress");
            // A cover goes up with no VodInfo, so the title, tags and other metadata apply only to
            // videos.
            uploader.addFile(localCoverPath, null);
        } else {
            Log.e(TAG, "视频上传-------------");
            localVideoPath = RecordObject.getString("localVideoPath");
            videoUploadAuth = RecordObject.getString("videoUploadAuth");
            videoUploadAddress = RecordObject.getString("videoUploadAddress");
            vodInfo = new VodInfo();
            vodInfo.setTitle(RecordObject.getString("title"));
            vodInfo.setDesc(RecordObject.getString("desc"));
            // cateId arrives as a string and is parsed here. A non-numeric value such as "x"
            // throws NumberFormatException, which is not a JSONException and is not caught here.
            vodInfo.setCateId(Integer.valueOf(RecordObject.getString("cateId")));
            vodInfo.setIsProcess(true);
            vodInfo.setCoverUrl(RecordObject.getString("coverUrl"));
            List<String> tags = new ArrayList<>();// Tag
            // The whole tags string becomes a single list element, so "a,b" stays one entry.
            tags.add(RecordObject.getString("tags"));
            vodInfo.setTags(tags);
            vodInfo.setIsShowWaterMark(false);
            // 设置优先级
            vodInfo.setPriority(7);
            uploader.addFile(localVideoPath, vodInfo);
        }
        uploader.start();
        // The call stays open until the success or failure event settles the callback.
        return true;
    }

    /**
     * Builds the recorder parameters from the fields set in pluginInitialize and opens the
     * recorder. The answer is sent from onActivityResult, not from here.
     */
    private boolean recordVideo(CallbackContext callbackContext) throws JSONException {

        makeJsonType = "record";

        // The min and max video durations, the crop duration and the frame rate are literals,
        // independent of the min and max fields. Changing those fields alters only setMinDuration
        // and setMaxDuration.
        AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
                .setResulutionMode(resolutionMode)
                .setRatioMode(ratioMode)
                .setRecordMode(2)
                .setFilterList(eff_dirs)
                .setBeautyLevel(80)
                .setBeautyStatus(false)
                .setCameraType(CameraType.BACK)
                .setFlashType(FlashType.OFF)
                .setNeedClip(true)
                .setMaxDuration(max)
                .setMinDuration(min)
                .setVideQuality(videoQuality)
                .setGop(gop)
                .setMinVideoDuration(3000)
                .setMaxVideoDuration(60000)
                .setMinCropDuration(3000)
                .setFrameRate(25)
                .setCropMode(ScaleMode.LB)
                .setSortMode(0)
                .build();
        // Registered before the launch so the activity result is routed back to this plugin's
        // onActivityResult.
        cordova.setActivityResultCallback(this);
        AliyunVideoRecorder.startRecordForResult(cordova.getActivity(), RECORD_REQUEST_CODE, recordParam);

        return true;
    }

    // 利用ThumbnailUtils来创建视频缩略图并保存为jpg
    private String getThumb(String path) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        // A video that gives no frame has no cover.
        if (bitmap == null) {
            return null;
        }

        // The cover goes into the DCIM folder of external storage, named by the current time in
        // milliseconds with a .jpg suffix.
        File f = new File(Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_DCIM + File.separator + System.currentTimeMillis() + ".jpg");

        if (f.exists()) {
            // Any file with the same name is removed before writing.
            f.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // A write failure gives a null cover path, the same outcome as a video with no frame.
            return null;
        }

        return f.getAbsolutePath();
    }

    // 将Json格式的数据返回给JS
    private JSONObject makeJson(String makeJsonType, String videoPath, String localCoverPath, String videoSize, CallbackContext callbackContext) {
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            if(makeJsonType.equals("record")) {
                jo.put("localVideoPath", videoPath);
                // With a null cover path, org.json's put drops the key, so the result has no
                // localCoverPath entry.
                jo.put("localCoverPath", localCoverPath);
                jo.put("videoSize", videoSize);
            } else {
                jo.put("serverVideoPath", videoPath);
                jo.put("serverCoverPath", localCoverPath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jo = null;
            callbackContext.error(ERROR_JSON_EXCEPTION);
        }
        return jo;
    }

    // 利用BitmapFactory 来做图片的压缩然后保存图片到指定的位置
    private Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        String dirPath = filePath.substring(0, filePath.lastIndexOf('/') + 1);
        String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.')).concat(".png");

        // The first decode only reads the image bounds without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // A sample size of 1 means no downscaling, so the second decode keeps the full resolution.
        options.inSampleSize = 1;

        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);

        if (bm == null) {
            return null;
        }

        File f = new File(dirPath, fileName);

        if (f.exists()) {
            f.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
            out.flush();
            out.close();
            Log.i(TAG, "已经保存");
        } catch (FileNotFoundException e) {
            // Write errors are only printed; the decoded bitmap is still returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bm;
    }

    // 将Assets的素材复制到路径下
    private void copyAssets() {
        // Runs Common.copyAll on AsyncTask's shared thread pool so plugin start is not blocked.
        // The empty onPostExecute means nothing signals when the copy completes.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                //加载滤镜、动图、贴图等数据
                Common.copyAll(cordova.getActivity());

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // 路径的重新赋值
    private void initAssetPath() {
        // Filter paths are built under the app's cache directory in a fixed subfolder; only
        // strings are made here.
        String assetDir = StorageUtils.getCacheDirectory(this.cordova.getActivity()).getAbsolutePath()
                + File.separator + "AliyunDemo" + File.separator;
        eff_dirs = new String[]{
                null,
                assetDir + "filter/chihuang",
                assetDir + "filter/fentao",
                assetDir + "filter/hailan",
                assetDir + "filter/hongrun",
                assetDir + "filter/huibai",
                assetDir + "filter/jingdian",
                assetDir + "filter/maicha",
                assetDir + "filter/nonglie",
                assetDir + "filter/rourou",
                assetDir + "filter/shanyao",
                assetDir + "filter/xianguo",
                assetDir + "filter/xueli",
                assetDir + "filter/yangguang",
                assetDir + "filter/youya",
                assetDir + "filter/zhaoyang"};
    }

    /**
     * 计算文件大小
     *
     * @param filePath 文件路径
     * @param sizeType 获取大小的类型1为B、2为KB、3为MB、4为GB
     * @return 字符串形式的大小
     */
    private String getFileOrFilesSize(String filePath, int sizeType) {
        // The size comes from available() on a fresh stream. A missing file or a read error leaves
        // 0, which formats as "0.0".
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                blockSize = fis.available();
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return formatFileSize(blockSize, sizeType);
    }
    /**
     * 转换文件大小,指定转换的类型
     *
     * @param fileS    大小
     * @param sizeType 转换到的单位类型
     */
    private String formatFileSize(long fileS, int sizeType) {
        // Locale.ROOT keeps '.' as the decimal separator so Double.valueOf can parse the formatted
        // text; a comma locale would give "1,50".
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        double fileSize = 0;
        // Each unit divides by a power of 1024 and rounds to two places, and String.valueOf then
        // drops trailing zeros: 1536 bytes as SIZETYPE_KB give 1.5, then "1.50", then "1.5". An
        // unknown type leaves 0 and yields "0.0".
        switch (sizeType) {
            case SIZETYPE_B:
                fileSize = Double.valueOf(df.format((double) fileS));
                break;
            case SIZETYPE_KB:
                fileSize = Double.valueOf(df.format((double) fileS / 1024));
                break;
            case SIZETYPE_MB:
                fileSize = Double.valueOf(df.format((double) fileS / 1048576));
                break;
            case SIZETYPE_GB:
                fileSize = Double.valueOf(df.format((double) fileS / 1073741824));
                break;
            default:
                break;
        }
        return String.valueOf(fileSize);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RECORD_REQUEST_CODE == requestCode) {
            if (resultCode == RESULT_OK) {

                // The output path extra is preferred, and the crop path is the fallback when it is
                // absent.
                String localVideoPath = data.getExtras().getString("output_path");
                if (localVideoPath == null) {
                    localVideoPath = data.getExtras().getString("crop_path");
                }
                String localCoverPath = getThumb(localVideoPath);
                // SIZETYPE_B reports bytes, so 1536 bytes become "1536.0".
                String videoSize = getFileOrFilesSize(localVideoPath, SIZETYPE_B);
                Log.d("localVideoPath", localVideoPath);
                Log.d("localCoverPath", String.valueOf(localCoverPath));
                Log.d("videoSize", videoSize);

                // makeJsonType is "record" here, because recordVideo set it.
                JSONObject jo = makeJson(makeJsonType, localVideoPath, localCoverPath, videoSize, callbackContext);
                callbackContext.success(jo);

            }
        }
    }

    // 常量设置
    private static final int RESULT_CANCELED = 0;

    /**
     * These have the same values as Activity's RESULT_OK, RESULT_CANCELED and RESULT_FIRST_USER,
     * so resultCode can be compared with them directly.
     */
    private static final int RESULT_OK = -1;

    private static final int RESULT_FIRST_USER = 1;
    /**
     * These error texts are sent to JavaScript unchanged.
     */
    private static final String ERROR_INVALID_PARAMETERS = "参数格式错误";

    private static final String ERROR_JSON_EXCEPTION = "JSON格式错误";

    private static final int SIZETYPE_B = 1;//获取文件大小单位为B的double值
    private static final int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值
    private static final int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值
    private static final int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值
}
