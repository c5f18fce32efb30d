/*
 * STAND-IN for com.google.android.gms.iid.InstanceIDListenerService (play-services-iid, not
 * served by Maven Central). Not the real library: nothing refreshes tokens by itself. Starting the
 * app's subclass (with any Intent) calls onTokenRefresh() once and stops the service, so a run or
 * test can ask for a new registration.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    /** Called when the app's tokens should be fetched again. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
