/*
 * Returns the JVM's temporary folder path from the java.io.tmpdir property.
 */
package com.aliyun.common.utils;

public class FileUtils {

    public static String getTempDirectoryPath() {
        return System.getProperty("java.io.tmpdir");
    }
}
