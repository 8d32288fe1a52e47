/*
 * Drives MainActivity under Robolectric against a local HTTP server that answers the admin API
 * with a chosen domain or a failure. Each test launches through Start.launch and then plays chrome
 * client callbacks, dialog clicks or back presses by hand. The helpers idle the main looper after
 * steps that post work, so the asserts see the results.
 */
package com.evvelin.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import admin.ApiServer;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A null domain makes the server answer with failure; the activity comes back once it has
     * loaded a URL or shown a dialog, or once the wait runs out.
     */
    private static MainActivity launch(String domain) throws Exception {
        return Start.launch(new ApiServer(domain).url());
    }

    private static void assertScreen(MainActivity activity, int splash, int page) {
        assertEquals(splash, activity.splash_logo.getVisibility());
        assertEquals(splash, activity.copyright.getVisibility());
        assertEquals(page, activity.webView.getVisibility());
    }

    private static void clickErrorDialog(int button) {
        // Checks the title, message, error icon and both button labels first, so a different
        // dialog fails before the click.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hata", shadowOf(dialog).getTitle());
        assertEquals("Sunucu kaynaklı bir hata oluştu. Lütfen tekrar deneyiniz.", shadowOf(dialog).getMessage());
        ImageView icon = dialog.findViewById(android.R.id.icon);
        assertEquals(R.drawable.error, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Tekrar Dene", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("Çıkış", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(button).performClick();
        // Runs what the click posted to the main thread, so finishing or a restart is visible to
        // the caller.
        shadowOf(getMainLooper()).idle();
    }

    private static WebView openPopUp(MainActivity activity) {
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        // An array, because the handler lambda can only capture effectively final locals.
        boolean[] sent = {false};
        Message message = Message.obtain(new Handler(getMainLooper(), m -> sent[0] = true), 0, transport);
        // A request for a new window rather than a dialog, made from a user gesture; true means
        // the client accepted it.
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onCreateWindow(activity.webView, false, true, message));
        shadowOf(getMainLooper()).idle();
        // The client must put its WebView into the transport and send the message, which the idle
        // delivers.
        assertTrue(sent[0]);
        return transport.getWebView();
    }

    @Test
    public void launchShowsSplashThenLoadsTheDomainFromTheApi() throws Exception {
        MainActivity activity = launch("example.org");
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertScreen(activity, View.VISIBLE, View.GONE);
        assertEquals("https://example.org", shadowOf(activity.webView).getLastLoadedUrl());
        WebSettings settings = activity.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertTrue(settings.supportMultipleWindows() && settings.getJavaScriptCanOpenWindowsAutomatically());
    }

    @Test
    public void failureReplyShowsErrorDialogWhoseRetryRestarts() throws Exception {
        MainActivity activity = launch(null);
        clickErrorDialog(AlertDialog.BUTTON_POSITIVE);
        // Retry finishes the activity and starts one whose intent matches the launching one under
        // filterEquals, which ignores extras.
        assertTrue(activity.isFinishing());
        assertTrue(activity.getIntent().filterEquals(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void noAnswerShowsErrorDialogWhoseExitFinishes() throws Exception {
        ApiServer stopped = new ApiServer("example.org");
        // Stopped before launch, so the request gets no answer and must fail the same way as a
        // failure reply.
        stopped.server.stop(0);
        MainActivity activity = Start.launch(stopped.url());
        clickErrorDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageShowsOnlyAtFullProgress() throws Exception {
        MainActivity activity = launch("example.org");
        // At 99 the splash stays; only 100 swaps it for the page.
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 99);
        assertScreen(activity, View.VISIBLE, View.GONE);
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertScreen(activity, View.GONE, View.VISIBLE);
    }

    @Test
    public void popUpOpensFullSizeChildInsideTheCallingWebView() throws Exception {
        MainActivity activity = launch("example.org");
        WebView child = openPopUp(activity);
        assertSame(child, activity.webView.getChildAt(0));
        // Both must be MATCH_PARENT (-1), since -1 & -1 is -1 while any other value clears some
        // bits.
        assertEquals(-1, child.getLayoutParams().width & child.getLayoutParams().height);
        assertTrue(child.getSettings().getJavaScriptEnabled() && child.getSettings().getDomStorageEnabled());
        // A second pop-up takes index 0, and the first one is destroyed.
        assertSame(openPopUp(activity), activity.webView.getChildAt(0));
        assertTrue(shadowOf(child).wasDestroyCalled());
    }

    @Test
    public void backStepsThroughPopUpThenPageThenLeaves() throws Exception {
        MainActivity activity = launch("example.org");
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
        shadowOf(activity.webView).pushEntryToHistory("https://first");
        shadowOf(activity.webView).pushEntryToHistory("https://next");
        WebView child = openPopUp(activity);
        shadowOf(child).pushEntryToHistory("https://a");
        shadowOf(child).pushEntryToHistory("https://b");
        activity.onBackPressed();
        assertEquals("https://a", child.getOriginalUrl());
        // With no pop-up history left, back hides the pop-up and leaves the page at next.
        activity.onBackPressed();
        assertEquals(View.GONE, child.getVisibility());
        assertEquals("https://next", activity.webView.getOriginalUrl());
        activity.onBackPressed();
        assertEquals("https://first", activity.webView.getOriginalUrl());
        assertFalse(activity.isFinishing());
        // Back with no history left in either view finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
