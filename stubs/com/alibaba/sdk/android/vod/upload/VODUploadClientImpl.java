package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the VOD upload client, which no registry here serves. start() takes each added file
 * in turn on its own thread: onUploadStarted lets the caller hand over the auth and address, both
 * Base64 of JSON ({AccessKeyId, AccessKeySecret, SecurityToken} and {Endpoint, Bucket, FileName}),
 * then the file is PUT to Endpoint/Bucket/FileName with the token and, for a video, the VodInfo
 * values as Base64 JSON in the header x-vod-info.
 */
public class VODUploadClientImpl implements VODUploadClient {

    private static final OkHttpClient client = new OkHttpClient();

    private final List<UploadFileInfo> files = new ArrayList<>();
    private VODUploadCallback callback;
    private String securityToken;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addFile(String path, VodInfo vodInfo) {
        files.add(new UploadFileInfo(path, vodInfo));
    }

    @Override
    public void start() {
        new Thread(() -> {
            for (UploadFileInfo info : files) {
                upload(info);
            }
        }, "VODUpload").start();
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        try {
            JSONObject address = new JSONObject(decode(uploadAddress));
            securityToken = new JSONObject(decode(uploadAuth)).getString("SecurityToken");
            info.setAddress(address.getString("Endpoint"), address.getString("Bucket"), address.getString("FileName"));
        } catch (JSONException | IllegalArgumentException e) {
            info.setAddress(null, null, null);
        }
    }

    private void upload(UploadFileInfo info) {
        info.setStatus("UPLOADING");
        callback.onUploadStarted(info);
        File file = new File(info.getFilePath());
        if (!file.isFile()) {
            fail(info, "FileNotExist", "file not found: " + info.getFilePath());
            return;
        }
        if (info.getEndpoint() == null) {
            fail(info, "InvalidAddress", "upload auth or address can't be read");
            return;
        }
        Request.Builder request = new Request.Builder()
                .url(info.getEndpoint() + "/" + info.getBucket() + "/" + info.getObject())
                .header("x-oss-security-token", securityToken)
                .put(RequestBody.create(null, file));
        if (info.getVodInfo() != null) {
            request.header("x-vod-info", Base64.getEncoder().encodeToString(
                    info.getVodInfo().toString().getBytes(StandardCharsets.UTF_8)));
        }
        // The file goes up in a single PUT that carries only the security token and is never
        // retried. The real client signs its OSS requests with the access key and can also call
        // onUploadRetry or onUploadTokenExpired, which this stub never calls.
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                fail(info, String.valueOf(response.code()), response.code() + " " + response.message());
                return;
            }
        } catch (IOException | IllegalArgumentException e) {
            fail(info, "NetworkError", String.valueOf(e.getMessage()));
            return;
        }
        info.setStatus("SUCCESS");
        // Progress is reported only once, at full size, after the PUT ends. The real client
        // reports progress as the bytes are sent.
        callback.onUploadProgress(info, file.length(), file.length());
        callback.onUploadSucceed(info);
    }

    private void fail(UploadFileInfo info, String code, String message) {
        info.setStatus("FAIL");
        callback.onUploadFailed(info, code, message);
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
