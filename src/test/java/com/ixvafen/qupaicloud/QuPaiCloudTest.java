/*
 * Drives the QuPaiCloud plugin through Page as the web page would, with MockWebServer as the
 * upload endpoint. Answers use Cordova's bridge encoding: payload length, S or F, the
 * keep-callback flag, the PluginResult status (1 OK, 9 ERROR), the callback id and an s-prefixed
 * string. For example, "S01 QuPaiCloud1 sOK" is 19 characters long. Each Page numbers its
 * callbacks from 1.
 */
package com.ixvafen.qupaicloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvitix.main.Page;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class QuPaiCloudTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void recordVideoSendsPathsAndSizeAndNothingWhenCancelled() throws Exception {
        Page page = new Page();
        // With a German default locale the size must still read 1536.0, so it must not be
        // formatted with a decimal comma. This default stays set for the rest of the JVM.
        Locale.setDefault(Locale.GERMANY);
        File clip = clip("clip.mp4", 1536);
        // recordVideo answers nothing at once. The result comes later through messages, after the
        // recorder returns.
        assertNull(page.exec("QuPaiCloud", "recordVideo", "[]"));
        page.recorded(clip.getPath());
        String message = page.messages(5000);
        // The encoded message prefix comes before the JSON payload, so parsing starts at the first
        // '{'.
        JSONObject result = new JSONObject(message.substring(message.indexOf('{')));
        assertEquals(clip.getPath(), result.getString("localVideoPath"));
        assertEquals("1536.0", result.getString("videoSize"));
        // The cover is the frame that Page registers for a non-empty clip, written out as a file.
        assertTrue(new File(result.getString("localCoverPath")).length() > 0);

        page.exec("QuPaiCloud", "recordVideo", "[]");
        page.recorded(clip("empty.mp4", 0).getPath());
        message = page.messages(5000);
        // An empty clip has no frame, so the result leaves out localCoverPath.
        assertFalse(new JSONObject(message.substring(message.indexOf('{'))).has("localCoverPath"));

        page.exec("QuPaiCloud", "recordVideo", "[]");
        page.recorded(null);
        // A cancelled recorder must queue nothing within 500 ms.
        assertNull(page.messages(500));
    }

    @Test
    public void videoUploadPutsFileWithVodInfoAndAnswersOk() throws Exception {
        server.start();
        server.enqueue(new MockResponse());
        Page page = new Page();
        File video = clip("v.mp4", 300);
        page.exec("QuPaiCloud", "aliyunUpload", "[{\"uploadType\":\"video\",\"localVideoPath\":\"" + video
                + "\",\"videoUploadAuth\":\"" + auth() + "\",\"videoUploadAddress\":\"" + address("v.mp4")
                + "\",\"title\":\"Sea\",\"desc\":\"waves\",\"cateId\":\"7\",\"coverUrl\":\"http://c/1.jpg\",\"tags\":\"a,b\"}]");
        // Success comes as a string payload OK with status 1 on callback 1.
        assertEquals("19 S01 QuPaiCloud1 sOK", page.messages(5000));
        RecordedRequest request = server.takeRequest();
        // The path is Bucket/FileName from the decoded upload address.
        assertEquals("PUT /bucket/v.mp4", request.getRequestLine().replace(" HTTP/1.1", ""));
        assertArrayEquals(Files.readAllBytes(video.toPath()), request.getBody().readByteArray());
        assertEquals("token", request.getHeader("x-oss-security-token"));
        // x-vod-info is Base64 of UTF-8 JSON that holds the VodInfo values.
        JSONObject vodInfo = new JSONObject(new String(Base64.getDecoder().decode(request.getHeader("x-vod-info")), StandardCharsets.UTF_8));
        assertEquals("Sea", vodInfo.getString("Title"));
        // cateId is passed as the string "7" and must arrive as the number 7.
        assertEquals(7, vodInfo.getInt("CateId"));
        // tags "a,b" must stay one element and not be split at the comma.
        assertEquals("[\"a,b\"]", vodInfo.getJSONArray("Tags").toString());
    }

    @Test
    public void coverUploadsAnswerOkOrTheServersErrorAlsoBackToBack() throws Exception {
        server.start();
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setResponseCode(403));
        Page page = new Page();
        File cover = clip("c.jpg", 100);
        String args = "[{\"uploadType\":\"cover\",\"localCoverPath\":\"" + cover + "\",\"coverUploadAuth\":\""
                + auth() + "\",\"coverUploadAddress\":\"" + address("c.jpg") + "\"}]";
        page.exec("QuPaiCloud", "aliyunUpload", args);
        assertEquals("19 S01 QuPaiCloud1 sOK", page.messages(5000));
        RecordedRequest request = server.takeRequest();
        // The cover goes up whole, 100 bytes, with no VodInfo header because a cover carries none.
        assertEquals(100, request.getBodySize());
        assertNull(request.getHeader("x-vod-info"));

        page.exec("QuPaiCloud", "aliyunUpload", args);
        // The 403 gives status 9 with the code and reason phrase as the message, on callback 2.
        assertEquals("33 F09 QuPaiCloud2 s403 Client Error", page.messages(5000));

        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        // Cordova hands back with each exec what is already queued, as cordova.js reads it.
        String answers = page.exec("QuPaiCloud", "aliyunUpload", args)
                + page.exec("QuPaiCloud", "aliyunUpload", args.replace(address("c.jpg"), address("d.jpg")));
        // The two replies can come back with either exec or later, in either order, so up to two
        // more reads collect them before the check.
        for (int i = 0; i < 2 && !(answers.contains("QuPaiCloud3 sOK") && answers.contains("QuPaiCloud4 sOK")); i++) {
            answers += page.messages(5000);
        }
        assertTrue(answers, answers.contains("QuPaiCloud3 sOK") && answers.contains("QuPaiCloud4 sOK"));
    }

    @Test
    public void uploadWithoutJsonObjectAnswersParameterError() throws Exception {
        // A bare string in place of a JSON object gives ERROR at once, from exec itself.
        assertEquals("23 F09 QuPaiCloud1 s参数格式错误", new Page().exec("QuPaiCloud", "aliyunUpload", "[\"video\"]"));
    }

    private static File clip(String name, int size) throws Exception {
        // name ends up as the file's suffix, and the temp file is not deleted after the test.
        File file = File.createTempFile("clip", name);
        byte[] bytes = new byte[size];
        // A size of 0 gives an empty file, which Page treats as a clip with no frame.
        if (size > 0) bytes[size - 1] = 7;
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static String auth() {
        return base64("{\"AccessKeyId\":\"id\",\"AccessKeySecret\":\"secret\",\"SecurityToken\":\"token\"}");
    }

    private String address(String fileName) {
        // The address sends uploads to this test's MockWebServer port.
        return base64("{\"Endpoint\":\"http://127.0.0.1:" + server.getPort() + "\",\"Bucket\":\"bucket\",\"FileName\":\"" + fileName + "\"}");
    }

    private static String base64(String json) {
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
