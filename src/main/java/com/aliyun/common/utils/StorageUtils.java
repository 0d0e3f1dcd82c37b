package com.aliyun.common.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's external cache folder when there is one, else its internal cache folder.
     */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
