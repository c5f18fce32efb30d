/*
 * Reacts to a token refresh by starting PushRegistrationIntentService, which fetches the new token
 * and registers it again.
 */
package com.calmemex.toymail.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PushRegistrationListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {

        Intent intent = new Intent(this, PushRegistrationIntentService.class);
        startService(intent);
    }
}
