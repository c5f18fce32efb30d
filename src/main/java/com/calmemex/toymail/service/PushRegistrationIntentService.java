/*
 * Fetches the GCM registration token on the IntentService worker thread, saves it and registers it
 * with the app's server when it differs from the saved one, then passes it to CleverTap. Whether
 * this succeeds or throws, a local "registrationComplete" broadcast follows.
 */
package com.calmemex.toymail.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.iid.InstanceID;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.util.AppPreferences;

public class PushRegistrationIntentService extends IntentService {

    public PushRegistrationIntentService() {
        super("PushRegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            InstanceID instanceID = InstanceID.getInstance(this);
            // A blocking network call, allowed here because onHandleIntent runs off the main
            // thread.
            String token = instanceID.getToken(
                    "YOUR_GCM_SENDER_ID",
                    "GCM",
                    null
            );

            storeToken(token);

            CleverTapAPI clevertapInstance = CleverTapAPI.getInstance(getApplicationContext());
            // CleverTap receives the token on every run, even when storeToken found it unchanged.
            clevertapInstance.data.pushGcmRegistrationId(token, true);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Sent after failures too, so listeners waiting for registration are not left hanging.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void storeToken(String token) {

        // A null token, or one equal to the saved value, causes no write and no server call.
        if (token == null || token.equals(AppPreferences.getPushToken())) {

            return;
        }

        AppPreferences.setPushToken(token);
        ToymailApi2.registerPushToken();
    }
}
