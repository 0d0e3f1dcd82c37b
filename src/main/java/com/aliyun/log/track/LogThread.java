package com.aliyun.log.track;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named worker thread, started when made, that runs posted tasks in order.
 */
public class LogThread extends HandlerThread {

    private final Handler handler;

    public LogThread(String name) {
        super(name);
        start();
        handler = new Handler(getLooper());
    }

    public void post(Runnable task) {
        handler.post(task);
    }
}
