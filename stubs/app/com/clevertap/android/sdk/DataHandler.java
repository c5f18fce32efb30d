/*
 * STAND-IN for the object behind the public field CleverTapAPI.data of the old CleverTap
 * Android SDK (not served by Maven Central). Not the real SDK: the push token is only kept in
 * memory and logged, never registered with any server.
 */
package com.clevertap.android.sdk;

import android.util.Log;

public final class DataHandler {

    private volatile String gcmRegistrationId;

    DataHandler() {
    }

    /** register=true keeps the token; register=false forgets it. */
    public void pushGcmRegistrationId(String gcmId, boolean register) {
        gcmRegistrationId = register ? gcmId : null;
        Log.i(CleverTapAPI.TAG, (register ? "push token registered: " : "push token unregistered: ") + gcmId);
    }
}
