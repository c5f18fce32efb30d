/*
 * STAND-IN for com.crashlytics.android.Crashlytics (Fabric Crashlytics kit, not on Maven Central).
 * Not the real SDK: nothing is reported to any server. The user identity is kept in memory and
 * every call is written to android.util.Log under the tag "Crashlytics".
 * Only the static members the app calls exist here.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static volatile String userIdentifier;
    private static volatile String userEmail;
    private static volatile String userName;

    private Crashlytics() {
    }

    /** Logs the throwable (with its stack trace) together with the user identity set so far. */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception (user id=" + userIdentifier + ", email=" + userEmail
                + ", name=" + userName + ")", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i(TAG, "user identifier = " + identifier);
    }

    public static void setUserEmail(String email) {
        userEmail = email;
        Log.i(TAG, "user email = " + email);
    }

    public static void setUserName(String name) {
        userName = name;
        Log.i(TAG, "user name = " + name);
    }
}
