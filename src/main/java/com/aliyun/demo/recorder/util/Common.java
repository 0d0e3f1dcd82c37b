/*
 * Copies a tree of bundled assets into the app's cache folder and keeps their relative paths.
 * copyAll starts at AliyunDemo. copy lists each asset path, recurses into folders and streams
 * files out. Any IOException is logged, not thrown.
 */
package com.aliyun.demo.recorder.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.aliyun.common.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Common {

    /**
     * Copies the bundled assets folder AliyunDemo/ into the cache folder's AliyunDemo/.
     */
    public static void copyAll(Context context) {
        copy(context.getAssets(), "AliyunDemo", StorageUtils.getCacheDirectory(context));
    }

    private static void copy(AssetManager assets, String path, File dir) {
        try {
            String[] names = assets.list(path);
            // An asset file lists no entries.
            if (names.length == 0) {
                // The file keeps its whole asset path, such as AliyunDemo/filter/x/icon.png under
                // dir, so its parent folders are made first.
                File file = new File(dir, path);
                file.getParentFile().mkdirs();
                try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return;
            }
            for (String name : names) {
                copy(assets, path + "/" + name, dir);
            }
        } catch (IOException e) {
            Log.e("Common", "copy failed: " + path, e);
        }
    }
}
