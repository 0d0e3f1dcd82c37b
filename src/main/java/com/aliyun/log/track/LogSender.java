/*
 * Sends tracking log entries as GET requests whose query string comes from LogQueryBuilder. init
 * must run first: it fills the process-wide GlobalInfo fields once and sets a session id, which
 * sendLog attaches until refreshSessionId replaces it. A send from the main thread is wrapped in a
 * LogSendTask and posted to a second LogThread. A send from any other thread goes out directly
 * with a PushCallback. release quits both LogThread objects and drops them.
 */
package com.aliyun.log.track;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.aliyun.log.util.IdGenerator;
import com.aliyun.qupaiokhttp.HttpRequest;

import java.util.Map;

public class LogSender {
    private String sessionId = null;
    private LogThread manager;
    private LogThread tempManager;

    protected LogSender(LogThread manager) {
        this.manager = manager;
        // The extra LogThread is named after the current time in milliseconds rather than after a
        // domain.
        tempManager = new LogThread(String.valueOf(System.currentTimeMillis()));
    }

    public void init(Context context) {
        initAppInfo(context);
        refreshSessionId();
    }

    private void initAppInfo(Context context) {
        // GlobalInfo is static, so only the first sender to initialize fills in the package and
        // app name, and later senders reuse them.
        if (GlobalInfo.packageName == null) {
            GlobalInfo.packageName = context.getPackageName();
            GlobalInfo.appName = getAppName(context);
        }
        if (GlobalInfo.uuid == null) {
            // The device id is stored in private preferences so the same value is reused after a
            // restart. A new id is generated and committed only when none is stored.
            SharedPreferences preferences = context.getSharedPreferences("aliyun_svideo_global_info", Context.MODE_PRIVATE);
            if (preferences.contains("uuid")) {
                GlobalInfo.uuid = preferences.getString("uuid", null);
            }
            if (GlobalInfo.uuid == null) {
                GlobalInfo.uuid = IdGenerator.generate();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("uuid", GlobalInfo.uuid);
                editor.commit();
            }
        }
    }

    public void refreshSessionId() {
        sessionId = IdGenerator.generate();
    }

    public void sendLog(Map<String, String> logContent, String logstore, String clientVideoId, String requestId, int sessionType) {
        // Uses the session id current at call time, so entries sent before and after
        // refreshSessionId carry different ids.
        sendLogWithSession(logContent, logstore, clientVideoId, requestId, sessionType, sessionId);
    }

    public void sendLogWithSession(Map<String, String> logContent, String logstore, String clientVideoId, String requestId, int sessionType, String sessionId) {
        String url = "https://videocloud.cn-hangzhou.log.aliyuncs.com/logstores/svideo/track?APIVersion=0.6.0" +
                LogQueryBuilder.build(logContent, logstore, clientVideoId, requestId, sessionType, sessionId);

        // Network access must not happen on the main thread
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            // Thread ids are compared with the main looper's thread. On a match the request is
            // handed to tempManager instead of being made here.
            tempManager.post(new LogSendTask(this, url));
        } else {
            HttpRequest.get(url, new PushCallback(this));
        }
    }

    /**
     * Returns the domain LogThread given to the constructor, or null after release.
     */
    public LogThread getStorage() {
        return manager;
    }

    public void release() {
        if (manager != null) {
            manager.quit();
            manager = null;
        }
        if (tempManager != null) {
            tempManager.quit();
            tempManager = null;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAppName(Context context) {
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;

        try {
            pm = context.getPackageManager();
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return (String) pm.getApplicationLabel(applicationInfo);
    }
}
