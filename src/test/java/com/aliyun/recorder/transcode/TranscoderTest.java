/*
 * Runs Transcoder.transcodeMusic on a built MP3 of 100 frames, each marked with its index, so the
 * cut output can be read back frame by frame. A cut must hold the whole frames that start inside
 * the range. A non-MP3 input must give false, and an output in a missing folder must still finish
 * with true.
 */
package com.aliyun.recorder.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TranscoderTest {

    /** MPEG-1 layer III at 128 kbit/s and 44.1 kHz: 417 bytes and 1152 samples (26.12 ms) a frame. */
    private static final int FRAME = 417;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cutsTheFramesOfTheRange() throws Exception {
        File out = new File(folder.getRoot(), "out.mp3");
        assertTrue(transcode(mp3(), out.getPath(), 1000, 500));
        // Frames 39 to 57 start within [1000 ms, 1500 ms).
        byte[] cut = Files.readAllBytes(out.toPath());
        // 1000 / 26.12 ≈ 38.3, so frame 39 (about 1018.8 ms) is the first to start inside. Frame
        // 57 starts near 1489 ms and frame 58 near 1515 ms, so 57 − 39 + 1 = 19 frames.
        assertEquals(19 * FRAME, cut.length);
        assertEquals(39, cut[4]);
        assertEquals(57, cut[18 * FRAME + 4]);
    }

    @Test
    public void refusesNonMp3AndEndsOnAnUnwritableOutput() throws Exception {
        File text = folder.newFile("a.txt");
        Files.write(text.toPath(), "not audio".getBytes());
        assertFalse(transcode(text, folder.getRoot() + "/b.mp3", 0, 1000));
        assertTrue(transcode(mp3(), folder.getRoot() + "/missing/b.mp3", 0, 1000));
    }

    private File mp3() throws Exception {
        byte[] bytes = new byte[100 * FRAME];
        for (int i = 0; i < 100; i++) {
            bytes[i * FRAME] = (byte) 0xff;
            bytes[i * FRAME + 1] = (byte) 0xfb;
            bytes[i * FRAME + 2] = (byte) 0x90;
            // Each frame shares the same header. Byte 4 holds the index, which fits a byte since i
            // is below 100. All other bytes stay zero.
            bytes[i * FRAME + 4] = (byte) i;
        }
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** transcodeMusic waits for a task posted to the main looper, so it runs on another thread. */
    private static boolean transcode(File src, String dst, long start, long duration) throws Exception {
        FutureTask<Boolean> task = new FutureTask<>(() -> new Transcoder().transcodeMusic(src.getPath(), dst, start, duration));
        new Thread(task).start();
        // Idles the main looper about every 20 ms for up to 5 seconds. get then waits one more
        // second and throws TimeoutException if the task is still running.
        for (int i = 0; i < 250 && !task.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return task.get(1, TimeUnit.SECONDS);
    }
}
