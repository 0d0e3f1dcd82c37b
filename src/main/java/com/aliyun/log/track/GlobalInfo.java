package com.aliyun.log.track;

/**
 * App info shared by the whole process. LogSender fills it once, every log carries it.
 */
class GlobalInfo {
    static String packageName;
    static String appName;
    static String uuid;
}
