/*
 * When run, issues one GET request for a log URL that LogSender has already built. LogSender posts
 * it to its extra LogThread when a send starts on the main thread.
 */
package com.aliyun.log.track;

import com.aliyun.qupaiokhttp.HttpRequest;

class LogSendTask implements Runnable {

    final LogSender sender;
    final String url;

    LogSendTask(LogSender sender, String url) {
        this.sender = sender;
        this.url = url;
    }

    @Override
    public void run() {
        HttpRequest.get(url, new TaskPushCallback(this));
    }
}
