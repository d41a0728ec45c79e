/*
 * Tests the push path end to end. MainClass starts PushNotificationRegister with a sender and icon
 * names; that activity resolves the icon ids and logs a token from a background thread. Message
 * intents are then given to MyGcmListenerService, and the test checks the notification it posts.
 * Both tests go through register, which waits for the token log, so the icon fields are set before
 * any assert.
 */
package com.DordeVan.qanda.PushNotificationRegister;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.DordeVan.qanda.MainClass;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationRegisterTest
{
    private MainClass register() throws InterruptedException
    {
        MainClass game = Robolectric.buildActivity(MainClass.class).setup().get();
        // "app_icon" is given for both names, and the tests expect both to resolve to the
        // application's own icon id.
        game.fn_PushNotificationRegister("1234567890", "app_icon", "app_icon");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(PushNotificationRegister.class, started).setup().get().isFinishing());
        // Waits up to 5 seconds for the "Token : " line from the registration thread. On timeout
        // it returns anyway, so the later token assert is what fails.
        long deadline = System.currentTimeMillis() + 5000;
        while (ShadowLog.getLogsForTag(MainClass.TAG).stream().noneMatch(log -> log.msg.startsWith("Token : "))
                && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(5);
        }
        return game;
    }

    @Test
    public void registrationResolvesIconsAndLogsToken() throws InterruptedException
    {
        int appIcon = register().getApplicationInfo().icon;
        assertNotEquals(0, appIcon);
        assertEquals(appIcon, PushNotificationRegister.IconID_large);
        assertEquals(appIcon, PushNotificationRegister.IconID_small);
        assertTrue(ShadowLog.getLogsForTag(MainClass.TAG).stream().anyMatch(log -> log.msg.matches("Token : .*1234567890.*")));
    }

    @Test
    public void messagePostsNotificationOneThatOpensUnityAndIsReplaced() throws InterruptedException
    {
        MainClass game = register();
        int appIcon = game.getApplicationInfo().icon;
        deliver("Title 1", "Message 1");
        deliver("Title 2", "Message 2");
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two deliveries leave a single notification, id 1: the second replaces the first under
        // the same id, which is why the title reads "Title 2".
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Title 2", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message 2", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(appIcon, notification.getSmallIcon().getResId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
    }

    private void deliver(String title, String message)
    {
        // The GcmListenerService stub removes "from" and passes the remaining extras, contentTitle
        // and contentMessage, to onMessageReceived.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890").putExtra("contentTitle", title).putExtra("contentMessage", message);
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }
}
