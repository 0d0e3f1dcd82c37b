/*
 * Receives the result of a log request issued by LogSendTask on the sender's extra LogThread.
 * Apart from the base class handling it only writes a debug line, with the status code and message
 * on failure.
 */
package com.aliyun.log.track;

import android.util.Log;

import com.aliyun.qupaiokhttp.BaseHttpRequestCallback;

import okhttp3.Headers;

class TaskPushCallback extends BaseHttpRequestCallback {

    final LogSendTask task;

    TaskPushCallback(LogSendTask task) {
        this.task = task;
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
