package com.aliyun.qupaiokhttp;

import okhttp3.Headers;

/**
 * The outcome of an HttpRequest. Subclasses override the hooks they need.
 */
public class BaseHttpRequestCallback {

    protected void onSuccess(Headers headers, Object response) {
    }

    public void onFailure(int errorCode, String msg) {
    }
}
