/*
 * Turns incoming GCM push messages into Android status-bar notifications. onMessageReceived reads
 * the title and text from the message payload and hands them to SendNotification2, which posts a
 * notification that opens UnityPlayerActivity when tapped. The two sendNotification overloads
 * build similar notifications aimed at UnityPlayerProxyActivity. All three builders take their
 * icons from the static IconID_small and IconID_large fields of PushNotificationRegister, so those
 * fields must hold valid drawable IDs before a message arrives.
 */
package com.DordeVan.qanda.PushNotificationRegister;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.player.UnityPlayerProxyActivity;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * Request code for the PendingIntent in the Context overload, which keeps it apart from
     * PendingIntents built with request code 0 for a matching intent.
     */
    private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;

    /**
     * Shared by SendNotification2 and the Context overload, so a new message replaces the previous
     * notification instead of adding another.
     */
    private static final int ID_NOTIFICATION = 1;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Bundle.getString returns null for a missing key, so a message without these keys
        // produces a notification with no title or text.
        String Title   = data.getString("contentTitle");
        String Message = data.getString("contentMessage");

        Log.d("Unity Java", "From: " + from);
        Log.v("Unity Java", "Data : " + data);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        SendNotification2(Title, Message);
    }

    private void sendNotification(String Title,String Message) {

        try {
            Intent intent = new Intent(this, UnityPlayerProxyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this PendingIntent fire only once, and FLAG_ACTIVITY_CLEAR_TOP
            // reuses an existing activity instance instead of stacking a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(Title)
                    .setContentText(Message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);


            // The inner try means a failure while setting the icons is ignored, and the
            // notification is still built and posted.
            try {
                notificationBuilder.setSmallIcon(PushNotificationRegister.IconID_small);
                Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), PushNotificationRegister.IconID_large);
                notificationBuilder.setLargeIcon(largeIcon);
            }
            catch (Exception e) {

            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Uses ID 0 rather than ID_NOTIFICATION, so this notification is replaced separately
            // from the ones posted with ID 1.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
        catch (Exception e) {
        }
    }



    private void SendNotification2(String Title, String Message){

        // Any exception is logged rather than thrown, so a failure here does not escape
        // onMessageReceived.
        try {
            NotificationCompat.Builder myBuilder = new NotificationCompat.Builder(this);
            myBuilder.setContentTitle(Title);
            myBuilder.setContentText(Message);
            myBuilder.setAutoCancel(true);
            myBuilder.setSmallIcon(PushNotificationRegister.IconID_small);
            Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), PushNotificationRegister.IconID_large);
            myBuilder.setLargeIcon(largeIcon);
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with request code 0 and updates
            // its extras rather than creating a second one.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, UnityPlayerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            myBuilder.setContentIntent(contentIntent);
            NotificationManager Manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Manager.notify(ID_NOTIFICATION, myBuilder.build());
        }
        catch (Exception ex){
            Log.v("Unity Java", "Error002 : " + ex.getMessage());
        }
    }



    private void sendNotification(Context context,String Title,String Message) {

        Log.v("Unity Java", "sendNotification 2");

        Intent notifyIntent = new Intent(context, UnityPlayerProxyActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, REQUEST_CODE_UNITY_ACTIVITY, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // The builder takes the application context, but the large icon is decoded from this
        // service's resources.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
        builder.setContentIntent(contentIntent);
        builder.setContentText(Message);
        builder.setContentTitle(Title);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);


        builder.setSmallIcon(PushNotificationRegister.IconID_small);
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), PushNotificationRegister.IconID_large);
        builder.setLargeIcon(largeIcon);

        // Uses the system default notification sound through the defaults flag rather than setting
        // a ringtone URI.
        builder.setDefaults(Notification.DEFAULT_SOUND);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(ID_NOTIFICATION, builder.build());

    }
}
