/*
 * Cuts a time range out of an mp3 file into a new file at dstPath with the native transcoder, and
 * blocks the caller until the native side finishes. transcodeMusic first probes the source with a
 * NativeParser and gives up unless the format it reports is mp3. It then sets the codec ids, the
 * time range, the output path and the temp dir, attaches a TranscodeListener and starts. The
 * listener's error or exit callback posts a ReleaseTask to the main looper, which releases the
 * native object and opens the latch. Because that task runs on the main thread, the wait can only
 * end if the main thread is free to run it.
 */
package com.aliyun.recorder.transcode;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.common.utils.FileUtils;
import com.duanqu.transcode.NativeParser;
import com.duanqu.transcode.NativeTranscode;
import com.media.codec.AudioCodec;
import com.media.codec.ParamKey;
import com.media.codec.VideoCodec;

import java.util.concurrent.CountDownLatch;

public class Transcoder {

    NativeTranscode nativeTranscode = new NativeTranscode();
    private String tempDir = FileUtils.getTempDirectoryPath();
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by each transcodeMusic call, so an instance handles one call at a time.
     */
    CountDownLatch finishLatch;

    public boolean transcodeMusic(String srcPath, String dstPath, long start, long duration) {
        finishLatch = new CountDownLatch(1);
        NativeParser nativeParser = new NativeParser();
        nativeParser.init(srcPath);
        String format = nativeParser.getValue(16);
        nativeParser.release();
        nativeParser.dispose();
        if (!format.equals("mp3")) {
            return false;
        }
        Log.d("CropXXX", "before setExtraParam, TranscodeMusic, VideoCodecId");
        nativeTranscode.setExtraParam(ParamKey.VideoCodecIdKey.getValue(),
                VideoCodec.AlivcH264Codec.getValue());
        Log.d("CropXXX", "before setExtraParam, TranscodeMusic, AudioCodecId");
        nativeTranscode.setExtraParam(ParamKey.AudioCodecIdKey.getValue(),
                AudioCodec.HardwareAAC.getValue());
        // Start and end are multiplied by 1000: a start of 2 and a duration of 5 give 2000 and
        // 7000.
        nativeTranscode.setElementParam(srcPath, start * 1000, (start + duration) * 1000,
                0, 0, 0, 0, 0, 0);
        nativeTranscode.init(0, 1, 0, 0, dstPath, tempDir);
        nativeTranscode.setCallback(new TranscodeListener(this));
        int code = nativeTranscode.start();
        if (code < 0) {
            return false;
        }
        // Block until the callback reports an error or exit
        try {
            finishLatch.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait before the work is done, so the call fails.
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }

    /**
     * Disposes the native object, which ReleaseTask has already released when a transcode ended.
     */
    public void release() {
        nativeTranscode.dispose();
    }
}
