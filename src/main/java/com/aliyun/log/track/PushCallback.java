/*
 * Receives the result of a log request that LogSender sends directly from a non-main thread.
 * Beyond the base class handling, success and failure only write a debug line, and the failure
 * line includes the status code and message.
 */
package com.aliyun.log.track;

import android.util.Log;

import com.aliyun.qupaiokhttp.BaseHttpRequestCallback;

import okhttp3.Headers;

class PushCallback extends BaseHttpRequestCallback {

    final LogSender sender;

    PushCallback(LogSender sender) {
        this.sender = sender;
    }

    @Override
    protected void onSuccess(Headers headers, Object response) {
        super.onSuccess(headers, response);
        Log.d("AliYunLog", "Push log success");
    }

    @Override
    public void onFailure(int statusCode, String msg) {
        super.onFailure(statusCode, msg);
        Log.d("AliYunLog", "Push log failure, error Code " + statusCode +", msg:" + msg);
    }
}
