/*
 * Tests the track-log pieces on Robolectric's application context. LogManager keeps one sender per
 * domain until it is released. A new sender restores the same uuid into GlobalInfo.
 * LogQueryBuilder orders and encodes the query. PushCallback logs the outcome of a real
 * HttpRequest. GlobalInfo is static, so each test uses its own domain names.
 */
package com.aliyun.log.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.aliyun.qupaiokhttp.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LogSenderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void oneSenderPerDomainUntilReleased() {
        LogSender sender = LogManager.getOrCreateSender(context, "a");
        assertSame(sender, LogManager.getOrCreateSender(context, "a"));
        assertSame(sender, LogManager.getSender("a"));
        assertNotSame(sender, LogManager.getOrCreateSender(context, "b"));
        // Releasing drops the domain, so getSender then returns null and the next
        // getOrCreateSender builds a new instance.
        LogManager.releaseSender("a");
        assertNull(LogManager.getSender("a"));
        assertNotSame(sender, LogManager.getOrCreateSender(context, "a"));
    }

    @Test
    public void uuidSurvivesInPreferencesAndQueryCarriesAllEncoded() {
        // Clearing uuid makes the next sender fill it again. The second sender, for a new domain,
        // must bring back the same value and not make a new one.
        GlobalInfo.uuid = null;
        LogManager.getOrCreateSender(context, "c");
        String uuid = GlobalInfo.uuid;
        GlobalInfo.uuid = null;
        LogManager.getOrCreateSender(context, "d");
        assertEquals(uuid, GlobalInfo.uuid);
        // Traced: the space in "s 1" becomes +, & and = become %26 and %3D, and 录 becomes its
        // three UTF-8 bytes %E5%BD%95. event comes last because logContent is added after the
        // fixed fields.
        assertEquals("&logstore=svideo&clientVideoId=v1&requestId=r1&sessionType=2&sessionId=s+1&packageName=com.lorvitix.main"
                        + "&appName=QuPaiCloud&uuid=" + uuid + "&event=a%26b%3D%E5%BD%95",
                LogQueryBuilder.build(Collections.singletonMap("event", "a&b=录"), "svideo", "v1", "r1", 2, "s 1"));
    }

    @Test
    public void pushLogsSuccessOrFailureCode() throws Exception {
        MockWebServer server = new MockWebServer();
        // MockWebServer answers in order: first a default 200 with an empty body, then a 500.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setResponseCode(500));
        PushCallback callback = new PushCallback(LogManager.getOrCreateSender(context, "e"));
        HttpRequest.get(server.url("/logstores/svideo/track").toString(), callback);
        // HttpRequest answers on OkHttp's thread, so the log line is polled for and not checked at
        // once.
        awaitLog("Push log success");
        HttpRequest.get(server.url("/logstores/svideo/track").toString(), callback);
        // The message is the 500 status code followed by the reason phrase that MockWebServer
        // sends with it.
        awaitLog("Push log failure, error Code 500, msg:Server Error");
        server.shutdown();
    }

    private static void awaitLog(String message) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, about 5 seconds, then asserts one last time so a
        // timeout fails with the expected message.
        for (int i = 0; i < 100 && !logged(message); i++) {
            Thread.sleep(50);
        }
        assertTrue(message, logged(message));
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("AliYunLog").stream().anyMatch(log -> log.msg.equals(message));
    }
}
