// Stand-in for GCM's GoogleCloudMessaging (Google's registration server cannot be reached here):
// register makes a registration token on this machine for the sender and returns it.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
    private final Context mContext;

    private GoogleCloudMessaging(Context context)
    {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context)
    {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException
    {
        // Makes the token locally and never throws, unlike GCM, which asks Google's servers.
        return mContext.getPackageName() + ":" + String.join(",", senderIds) + ":" + UUID.randomUUID();
    }
}
