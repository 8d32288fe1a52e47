/*
 * Launches MainActivity on an API URL and polls until the WebView has loaded a URL or a dialog
 * exists, so tests see how the background request ended; start runs this for the domain system
 * property and prints the result.
 */
package com.evvelin.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import admin.ApiServer;
import android.app.AlertDialog;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Launches MainActivity on the API at url; waits 10 s at most for a loaded URL or a dialog. */
    static MainActivity launch(String url) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Set before setup() drives the lifecycle, so onCreate already sees it.
        controller.get().URL = url;
        MainActivity activity = controller.setup().get();
        // At most 200 rounds: 50 ms of real sleep lets the HTTP call progress, then 100 ms of
        // looper time runs what it posted, about 10 s in all.
        for (int i = 0; i < 200 && shadowOf(activity.webView).getLastLoadedUrl() == null
                && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }

    @Test
    public void start() throws Exception {
        // Without a domain property the server answers with failure, so a dialog is printed.
        MainActivity activity = launch(new ApiServer(System.getProperty("domain")).url());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(dialog == null ? "WebView loaded " + shadowOf(activity.webView).getLastLoadedUrl()
                : "Dialog " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()
                + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
    }
}
