package com.lorvitix.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Plays the page and the device: starts MainActivity and talks to its plugins through Cordova's
 * bridge as cordova.js does (gap_init, exec, then the queued messages).
 */
public class Page {

    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final CordovaWebView webView;
    private final CordovaBridge bridge;
    private final int secret;
    private int callbacks;

    public Page() throws Exception {
        webView = (CordovaWebView) field(CordovaActivity.class, "appView").get(activity);
        bridge = (CordovaBridge) field(SystemWebViewEngine.class, "bridge").get(webView.getEngine());
        secret = Integer.parseInt(bridge.promptOnJsPrompt("https://localhost/", "", "gap_init:0"));
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public CordovaPlugin plugin(String service) {
        return webView.getPluginManager().getPlugin(service);
    }

    /** Calls an action with a JSON array of arguments; gives what Cordova answered at once. */
    public String exec(String service, String action, String args) throws Exception {
        return bridge.jsExec(secret, service, action, service + ++callbacks, args);
    }

    /** What Cordova queued for the page, waiting up to waitMs for something to come. */
    public String messages(long waitMs) throws Exception {
        long end = System.currentTimeMillis() + waitMs;
        String messages;
        while ((messages = bridge.jsRetrieveJsMessages(secret, false)) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return messages;
    }

    /** The recorder that a plugin opened answers, as a device does: clip null cancels, an empty clip gives no frame. */
    public void recorded(String clip) {
        Intent recorder = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (clip == null) {
            shadowOf(activity).receiveResult(recorder, Activity.RESULT_CANCELED, null);
            return;
        }
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        if (new File(clip).length() > 0) ShadowMediaMetadataRetriever.addFrame(clip, 2000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("output_path", clip));
    }
}
