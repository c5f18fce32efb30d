/*
 * STAND-IN for com.facebook.FacebookSdk (Facebook Android SDK 4.x, a sign-in service that is not
 * rebuilt here). Not the real SDK: no network, no app id needed. sdkInitialize only logs.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    static final String TAG = "FacebookStandIn";

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext is null");
        }
        Log.d(TAG, "sdkInitialize (stand-in, nothing to set up)");
    }
}
