// Stand-in for GCM's GcmListenerService (Google's play-services-gcm is not served here): each
// message intent the service is started with has its extras handed to onMessageReceived, with the
// sender taken out of them as "from"; then the service stops itself.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Bundle data = intent.getExtras();
        String from = data.getString("from");
        data.remove("from");
        // Runs on the caller's thread, unlike GCM, which calls onMessageReceived on a background
        // thread.
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
