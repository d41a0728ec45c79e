/*
 * Turns the two icon names into drawable resource ids held in the static fields, registers
 * SenderID with GCM on a background thread that logs either the token or the error, and closes
 * right away. The static fields are state shared with the caller, which must set the names and the
 * sender before onCreate, and with the service that later reads the ids.
 */
package com.DordeVan.qanda.PushNotificationRegister;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.DordeVan.qanda.MainClass;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers with GCM under SenderID and turns the icon names into the drawable ids that
 * MyGcmListenerService puts on each notification. MainClass sets the static fields before it
 * starts this activity.
 */
public class PushNotificationRegister extends Activity
{
	public static String SenderID;
	public static String IconName_large;
	public static String IconName_small;
	
	public static int IconID_large;
	public static int IconID_small;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// getIdentifier gives 0 when no drawable has that name, so a misspelt name leaves the
		// matching id at 0.
		IconID_large = getResources().getIdentifier(IconName_large, "drawable", getPackageName());
		IconID_small = getResources().getIdentifier(IconName_small, "drawable", getPackageName());
		
		// register blocks until the server answers, so it runs off the main thread.
		final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		new Thread(new Runnable() {
			public void run() {
				try
				{
					Log.v(MainClass.TAG, "Token : " + gcm.register(SenderID));
				}
				catch (IOException e)
				{
					Log.v(MainClass.TAG, "Register error : " + e.getMessage());
				}
			}
		}).start();
		
		// finish does not wait for the thread, so the token shows in the log only after the
		// activity has already closed.
		finish();
	}
}
