package com.duanqu.transcode;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the native media library's parser, which can't be had here. It reads a file's
 * start, enough to tell an mp3 from anything else.
 */
public class NativeParser {

    private byte[] head = new byte[0];

    public void init(String path) {
        byte[] bytes = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            head = in.read(bytes) == bytes.length ? bytes : new byte[0];
        } catch (IOException e) {
            head = new byte[0];
        }
    }

    /**
     * Key 16 is the container format: "mp3" for an ID3v2 tag or an MPEG audio layer III frame.
     */
    public String getValue(int key) {
        boolean id3 = head.length > 2 && head[0] == 'I' && head[1] == 'D' && head[2] == '3';
        return key == 16 && (id3 || NativeTranscode.frameLength(head, 0) > 0) ? "mp3" : "";
    }

    public void release() {
        head = new byte[0];
    }

    public void dispose() {
        release();
    }
}
