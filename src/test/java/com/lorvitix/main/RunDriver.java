package com.lorvitix.main;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays one call of the page and prints what the plugin sends back. Not part of the
 * plain test run: mvn -q test -Dtest=RunDriver -Daction=recordVideo -Drecorded=/path/clip.mp4
 * or -Daction=aliyunUpload -Dargs='[{...}]'
 */
@RunWith(RobolectricTestRunner.class)
public class RunDriver {

    @Test
    public void run() throws Exception {
        Page page = new Page();
        print(page.exec("QuPaiCloud", System.getProperty("action", "recordVideo"), System.getProperty("args", "[]")));
        if (shadowOf(page.activity).peekNextStartedActivityForResult() != null) {
            page.recorded(System.getProperty("recorded"));
        }
        print(page.messages(Long.getLong("wait", 10000)));
    }

    private static void print(String messages) {
        if (messages != null) {
            System.out.println("to the page: " + messages);
        }
    }
}
