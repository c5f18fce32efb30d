/*
 * STAND-IN for the object behind the public field CleverTapAPI.profile of the old CleverTap
 * Android SDK (not served by Maven Central). Not the real SDK: nothing is sent anywhere.
 * push(Map) merges the update into a profile kept in memory and logs it.
 */
package com.clevertap.android.sdk;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ProfileHandler {

    private final Map<String, Object> profile = new LinkedHashMap<>();

    ProfileHandler() {
    }

    /** Merges the given properties into the in-memory profile; a null map is ignored. */
    public void push(Map<String, Object> profileUpdate) {
        if (profileUpdate == null) {
            return;
        }
        synchronized (profile) {
            profile.putAll(profileUpdate);
        }
        Log.i(CleverTapAPI.TAG, "profile push " + profileUpdate);
    }
}
