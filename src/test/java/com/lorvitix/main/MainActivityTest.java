/*
 * Starts MainActivity through Page and checks three things. QuPaiCloud is loaded as a plugin. The
 * filter assets reach the cache folder within about 5 seconds. An unknown action gets Cordova's
 * status 7, INVALID_ACTION, at once.
 */
package com.lorvitix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.common.utils.StorageUtils;
import com.ixvafen.qupaicloud.QuPaiCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsPluginWhichCopiesFiltersAndRejectsUnknownActions() throws Exception {
        Page page = new Page();
        assertTrue(page.plugin("QuPaiCloud") instanceof QuPaiCloud);

        File filters = new File(StorageUtils.getCacheDirectory(page.activity), "AliyunDemo/filter");
        for (int i = 0; i < 100 && count(filters) < 15; i++) {
            Thread.sleep(50);
        }
        // Exactly 15 filter folders must each hold a non-empty icon.png, and count polls until all
        // of them have arrived.
        assertEquals(15, count(filters));

        assertEquals("31 F07 QuPaiCloud1 sInvalid action", page.exec("QuPaiCloud", "share", "[]"));
    }

    private static int count(File dir) {
        // listFiles returns null when the folder does not exist yet, which counts as 0.
        File[] files = dir.listFiles(filter -> new File(filter, "icon.png").length() > 0);
        return files == null ? 0 : files.length;
    }
}
