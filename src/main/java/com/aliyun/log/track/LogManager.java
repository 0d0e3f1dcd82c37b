/*
 * Keeps one log sender per domain in a static map shared by the whole process. getOrCreateSender
 * builds and initializes a sender on first use, getSender only looks one up, and releaseSender
 * removes a sender and shuts it down.
 */
package com.aliyun.log.track;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LogManager {

    private static boolean enabled = true;

    private static Map<String, LogSender> senders = new HashMap<String, LogSender>();

    public static LogSender getOrCreateSender(Context context, String domain) {
        LogSender sender = senders.get(domain);
        if(sender == null) {
            sender = new LogSender(new LogThread(domain));
            sender.init(context);
            senders.put(domain, sender);
        }
        return sender;
    }

    public static void releaseSender(String domain) {
        LogSender sender = senders.remove(domain);
        if(sender != null) {
            sender.release();
        }
    }

    public static LogSender getSender(String domain) {
        // Returns null while logging is disabled, even for a domain that already has a sender.
        if(!enabled) return null;
        return senders.get(domain);
    }
}
