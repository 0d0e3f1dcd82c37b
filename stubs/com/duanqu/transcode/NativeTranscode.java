package com.duanqu.transcode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the native transcoder, which can't be had here. On its own thread it copies the
 * MPEG audio layer III frames of the source that start within [startUs, endUs) to the output.
 */
public class NativeTranscode {

    public interface TranscodeCallback {
        void onProgress(int progress);

        void onError(int code);

        void onPartComplete(int part);

        void onExit(long code);

        void onRender();
    }

    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

    private String srcPath;
    private long startUs;
    private long endUs;
    private String outPath;
    private TranscodeCallback callback;
    private volatile boolean stopped;

    /** Codec choices don't matter to a copy of frames. */
    public void setExtraParam(int key, int value) {
    }

    public void setElementParam(String path, long startUs, long endUs, int a, int b, int c, int d, int e, int f) {
        this.srcPath = path;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    public void init(int a, int b, int c, int d, String outPath, String tempDir) {
        this.outPath = outPath;
    }

    public void setCallback(TranscodeCallback callback) {
        this.callback = callback;
    }

    public int start() {
        if (srcPath == null || outPath == null) {
            return -1;
        }
        stopped = false;
        new Thread(this::run, "NativeTranscode").start();
        return 0;
    }

    private void run() {
        byte[] src;
        try {
            src = Files.readAllBytes(Paths.get(srcPath));
        } catch (IOException e) {
            callback.onError(-2);
            return;
        }
        try (OutputStream out = new FileOutputStream(outPath)) {
            int pos = id3Length(src);
            long samples = 0;
            for (int length; !stopped && (length = frameLength(src, pos)) > 0 && pos + length <= src.length; pos += length) {
                int rate = sampleRate(src, pos);
                long frameStartUs = samples * 1000000L / rate;
                if (frameStartUs >= startUs && frameStartUs < endUs) {
                    out.write(src, pos, length);
                }
                samples += (src[pos + 1] & 0x18) == 0x18 ? 1152 : 576;
            }
        } catch (IOException e) {
            callback.onError(-3);
            return;
        }
        callback.onProgress(100);
        callback.onExit(0);
    }

    /** The length of an ID3v2 tag at the start, or 0. */
    private static int id3Length(byte[] b) {
        if (b.length < 10 || b[0] != 'I' || b[1] != 'D' || b[2] != '3') {
            return 0;
        }
        int size = (b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f);
        return 10 + size + ((b[5] & 0x10) != 0 ? 10 : 0);
    }

    /** The sample rate of the layer III frame header at pos, or 0 where there is none. */
    private static int sampleRate(byte[] b, int pos) {
        if (pos + 4 > b.length || (b[pos] & 0xff) != 0xff || (b[pos + 1] & 0xe6) != 0xe2) {
            return 0;
        }
        int version = (b[pos + 1] >> 3) & 3;
        int bitrate = (b[pos + 2] >> 4) & 0xf;
        int rate = (b[pos + 2] >> 2) & 3;
        if (version == 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
            return 0;
        }
        // MPEG 1, 2 and 2.5 halve the sample rate in turn.
        return SAMPLE_RATES_V1[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
    }

    /** The length in bytes of the layer III frame at pos, from its bitrate, sample rate and padding, or 0. */
    static int frameLength(byte[] b, int pos) {
        int rate = sampleRate(b, pos);
        if (rate == 0) {
            return 0;
        }
        boolean mpeg1 = (b[pos + 1] & 0x18) == 0x18;
        int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[(b[pos + 2] >> 4) & 0xf] * 1000;
        return (mpeg1 ? 144 : 72) * bitrate / rate + ((b[pos + 2] >> 1) & 1);
    }

    public void release() {
        stopped = true;
    }

    public void dispose() {
        release();
        srcPath = null;
        outPath = null;
    }
}
