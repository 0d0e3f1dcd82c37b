/*
 * Merges the fixed session fields, the process-wide GlobalInfo values and the caller's log fields
 * into one encoded query string.
 */
package com.aliyun.log.track;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the query that follows "?APIVersion=0.6.0": every pair starts with '&', values are
 * URL-encoded as UTF-8.
 */
class LogQueryBuilder {

    static String build(Map<String, String> logContent, String logstore, String clientVideoId, String requestId, int sessionType, String sessionId) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("logstore", logstore);
        query.put("clientVideoId", clientVideoId);
        query.put("requestId", requestId);
        query.put("sessionType", String.valueOf(sessionType));
        query.put("sessionId", sessionId);
        query.put("packageName", GlobalInfo.packageName);
        query.put("appName", GlobalInfo.appName);
        query.put("uuid", GlobalInfo.uuid);
        // logContent goes in last, so a key equal to a fixed one replaces that value but keeps the
        // fixed key's earlier place in the LinkedHashMap.
        query.putAll(logContent);
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                // URLEncoder turns a space into +, so sessionId "s 1" becomes s+1. A null key or
                // value, such as an unset GlobalInfo field, throws NullPointerException.
                sb.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
