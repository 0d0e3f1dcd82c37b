package com.aliyun.qupaiokhttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous requests through one shared OkHttp client.
 */
public class HttpRequest {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * A 2xx answer calls onSuccess with its headers and body text. Any other status calls
     * onFailure with that status, a network error with -1 and the error's message.
     */
    public static void get(String url, final BaseHttpRequestCallback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.headers(), response.body().string());
                    } else {
                        callback.onFailure(response.code(), response.message());
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}
