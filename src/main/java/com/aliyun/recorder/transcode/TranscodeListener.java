/*
 * Receives native transcode callbacks for one Transcoder. Only onError and onExit act: each posts
 * a ReleaseTask to the owner's main-thread handler, so the release and the latch countdown happen
 * there. Progress, part and render events are ignored.
 */
package com.aliyun.recorder.transcode;

import com.duanqu.transcode.NativeTranscode;

class TranscodeListener implements NativeTranscode.TranscodeCallback {

    final Transcoder owner;

    TranscodeListener(Transcoder owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int i) {

    }

    @Override
    public void onError(int i) {
        owner.mainHandler.post(new ReleaseTask(this));
    }

    @Override
    public void onPartComplete(int i) {

    }

    @Override
    public void onExit(long l) {
        owner.mainHandler.post(new ReleaseTask(this));
    }

    @Override
    public void onRender() {

    }
}
