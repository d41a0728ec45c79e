/*
 * Robolectric tests for MainClass as the host of the Unity game. They cover the launch wiring, the
 * web view overlay and its progress bar, the queue of messages from page script to the game, the
 * message box and the store link. launch takes the overlay to be the last child of the content
 * view, with the web view at index 0 and the progress bar at index 1. Every test depends on that
 * order.
 */
package com.DordeVan.qanda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MainClassTest
{
    private MainClass activity;
    private WebView webView;
    private ProgressBar progress;

    @Before
    public void launch()
    {
        activity = Robolectric.buildActivity(MainClass.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view holds two children, as the first test asserts; if they were reordered,
        // these casts would fail or pick the wrong views.
        FrameLayout overlay = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        webView = (WebView) overlay.getChildAt(0);
        progress = (ProgressBar) overlay.getChildAt(1);
    }

    @Test
    public void startShowsUnityWithHiddenWebViewOverIt()
    {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.DordeVan.qanda");
        // Checks that the manifest makes MainClass the package's first launcher activity, which
        // means it is the app's entry point.
        assertEquals(MainClass.class.getName(), activity.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals(View.GONE, webView.getVisibility());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().supportZoom());
        assertNotNull(shadowOf(webView).getWebViewClient());
        assertNotNull(shadowOf(webView).getJavascriptInterface("UnityInterface"));
        // The progress bar is a strip 5 pixels high that stays hidden until a page reports
        // progress.
        assertEquals(5, progress.getLayoutParams().height);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void updateWebViewLoadsMovesShowsAndHides()
    {
        ShadowWebView shadow = shadowOf(webView);
        activity.updateWebView(null, false, true, 1, 2, 3, 4);
        assertNull(shadow.getLastLoadedUrl());
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) webView.getLayoutParams();
        assertArrayEquals(new int[] {1, 2, 3, 4}, new int[] {margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin});
        assertEquals(View.VISIBLE, webView.getVisibility());

        // As the asserts show, with the flag false a url loads only while nothing has been loaded
        // yet, so "second" is dropped. With the flag true, "third" loads anyway, and passing false
        // for visibility hides the view.
        activity.updateWebView("http://localhost/first", false, true, 1, 2, 3, 4);
        activity.updateWebView("http://localhost/second", false, true, 1, 2, 3, 4);
        assertEquals("http://localhost/first", shadow.getLastLoadedUrl());
        activity.updateWebView("http://localhost/third", true, false, 0, 0, 0, 0);
        assertEquals("http://localhost/third", shadow.getLastLoadedUrl());
        assertEquals(0, ((FrameLayout.LayoutParams) webView.getLayoutParams()).topMargin);
        assertEquals(View.GONE, webView.getVisibility());

        WebChromeClient chrome = shadow.getWebChromeClient();
        // Progress below 100 shows the bar and sets its value, here 40; progress of 100 hides it
        // again.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        activity.makeTransparentWebViewBackground();
        assertEquals(Color.TRANSPARENT, shadow.getBackgroundColor());
    }

    @Test
    public void pushedMessagesComeBackFromPollsInOrder() throws Exception
    {
        // pushMessage must carry @JavascriptInterface, because since API 17 WebView exposes only
        // annotated methods to page script.
        Object bridge = shadowOf(webView).getJavascriptInterface("UnityInterface");
        Method push = bridge.getClass().getMethod("pushMessage", String.class);
        assertTrue(push.isAnnotationPresent(JavascriptInterface.class));
        push.setAccessible(true);
        // The pushes run on another thread, as WebView's bridge does, while this thread polls. The
        // queue must therefore work across threads and keep first-in, first-out order.
        Thread page = new Thread(() -> {
            try
            {
                push.invoke(bridge, "first");
                push.invoke(bridge, "second");
            }
            catch (ReflectiveOperationException e)
            {
                throw new RuntimeException(e);
            }
        });
        // Polling an empty queue gives null rather than blocking.
        assertNull(activity.pollWebViewMessage());
        page.start();
        assertEquals("first", pollWithin(5000));
        assertEquals("second", pollWithin(5000));
        page.join();
        assertNull(activity.pollWebViewMessage());
    }

    /**
     * Polls every 5 ms until a message comes or the deadline passes. On timeout it returns null,
     * so the assert fails instead of the test hanging.
     */
    private String pollWithin(long millis) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + millis;
        String message;
        while ((message = activity.pollWebViewMessage()) == null && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(5);
        }
        return message;
    }

    @Test
    public void messageBoxShowsTitleMessageAndOkThatBackDoesNotClose() throws InterruptedException
    {
        // Calls the method from a worker thread, as a game script would. The dialog is found only
        // after the main looper idles, which shows the call hands the dialog to the UI thread.
        Thread script = new Thread(() -> activity.fn_MessageBox("Title", "Message"));
        script.start();
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The dialog stays showing after back, so back cannot cancel it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void storePageOpensWithTheGivenOrTheAppsVersion()
    {
        // ActivityMode with 2 passes "2.5" through as qav. fn_GoToStore takes no version and gives
        // 1.0, the app's version under this test.
        activity.ActivityMode(2, "2.5");
        assertEquals("market://details?id=com.DordeVan.qanda&qav=2.5", storeLink());
        activity.fn_GoToStore();
        assertEquals("market://details?id=com.DordeVan.qanda&qav=1.0", storeLink());
    }

    /**
     * Runs the GoToStore that MainClass started and checks that it finishes at once. It then
     * returns the uri of the VIEW intent GoToStore started.
     */
    private String storeLink()
    {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoToStore.class.getName(), started.getComponent().getClassName());
        GoToStore store = Robolectric.buildActivity(GoToStore.class, started).setup().get();
        assertTrue(store.isFinishing());
        Intent view = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getData().toString();
    }
}
