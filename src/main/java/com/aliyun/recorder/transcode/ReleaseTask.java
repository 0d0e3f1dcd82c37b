/*
 * Runs on the main thread after the native transcode ends. It releases the native transcoder
 * first, then counts down the latch that transcodeMusic waits on.
 */
package com.aliyun.recorder.transcode;

class ReleaseTask implements Runnable {

    final TranscodeListener listener;

    ReleaseTask(TranscodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.nativeTranscode.release();
        listener.owner.finishLatch.countDown();
    }
}
