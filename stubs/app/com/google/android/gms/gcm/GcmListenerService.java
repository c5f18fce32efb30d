/*
 * STAND-IN for com.google.android.gms.gcm.GcmListenerService (Google Cloud Messaging, from
 * play-services-gcm, which is not served by Maven Central and whose service cannot be reached
 * here). Not the real library: no messages come from any server. A push is delivered by starting
 * the app's subclass with an Intent whose extras are the push's data; the optional extra "from"
 * names the sender. onStartCommand then calls onMessageReceived(from, data) on the calling thread
 * (the data without "from") and stops the service. In a Robolectric test:
 *   Robolectric.buildService(PushListenerService.class, intent).create().startCommand(0, 1);
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** Extra that names the sender of a push. */
    public static final String EXTRA_FROM = "from";

    /** Called for each push delivered to the service; data holds the push's key-value pairs. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
