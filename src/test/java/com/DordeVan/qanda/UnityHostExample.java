/*
 * Makes MainClass's public calls in the order the game would make them, and prints what each
 * showed or started instead of asserting. ShadowLog.stream sends Android log lines to standard
 * output alongside these prints, including the UnityPlayer stub's messages and the push token.
 */
package com.DordeVan.qanda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.DordeVan.qanda.PushNotificationRegister.PushNotificationRegister;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (Robolectric) launches MainClass, then this does the game's part, calling
 * MainClass's public methods as Unity's scripts would, and prints what each showed or started.
 * Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void playTheGamesPart() throws InterruptedException
    {
        // This is set before launch so that log lines from MainClass's start-up are printed too.
        ShadowLog.stream = System.out;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
                RuntimeEnvironment.getApplication(), MainClass.class);
        MainClass game = Robolectric.buildActivity(MainClass.class, launch).setup().get();
        System.out.println("launched: UnityPlayer.currentActivity is " + UnityPlayer.currentActivity);

        game.updateWebView("http://localhost/", false, true, 0, 100, 0, 0);
        game.makeTransparentWebViewBackground();
        // Child 1 of the content view is the overlay, and its child 0 is the web view.
        ViewGroup overlay = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1);
        WebView web = (WebView) overlay.getChildAt(0);
        System.out.println("updateWebView: loaded " + shadowOf(web).getLastLoadedUrl() + ", shown " + web.isShown()
                + ", top margin " + ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin
                + ", background " + Integer.toHexString(shadowOf(web).getBackgroundColor()));
        System.out.println("pollWebViewMessage: " + game.pollWebViewMessage());

        // This runs on the main looper's thread, so the dialog is read at once, with no looper
        // idling as MainClassTest needs for a worker thread.
        game.fn_MessageBox("Q and A", "Hello from the game");
        AlertDialog box = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("fn_MessageBox: showing " + box.isShowing() + ", title " + shadowOf(box).getTitle()
                + ", message " + shadowOf(box).getMessage());

        game.fn_GetPicture(2);
        // started runs twice here: once for what the game started, then for what the new activity
        // started in turn.
        Activity picture = Robolectric.buildActivity(GetPicture_V2.class, started("fn_GetPicture", game)).setup().get();
        started("GetPicture_V2", picture);

        game.fn_GoToStore();
        Activity store = Robolectric.buildActivity(GoToStore.class, started("fn_GoToStore", game)).setup().get();
        started("GoToStore", store);

        game.fn_PushNotificationRegister("1234567890", "app_icon", "app_icon");
        Robolectric.buildActivity(PushNotificationRegister.class, started("fn_PushNotificationRegister", game)).setup();
        // A fixed half-second pause gives the registration thread time to print its token; nothing
        // checks that it did.
        Thread.sleep(500);
        System.out.println("push icons: " + PushNotificationRegister.IconID_large + ", " + PushNotificationRegister.IconID_small);
    }

    /**
     * Takes the next activity started for a result, prints its intent as a uri string and returns
     * it, so the caller can launch that activity.
     */
    private static Intent started(String by, Activity activity)
    {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println(by + " started " + intent.toUri(0));
        return intent;
    }
}
