/*
 * STAND-IN for com.clevertap.android.sdk.NotificationInfo (old CleverTap Android SDK, not served
 * by Maven Central). Not the real SDK. Returned by the stand-in
 * CleverTapAPI.getNotificationInfo(Bundle); only the field the app reads exists.
 */
package com.clevertap.android.sdk;

public final class NotificationInfo {

    /** True when the push bundle carries CleverTap's marker key (see CleverTapAPI). */
    public final boolean fromCleverTap;

    NotificationInfo(boolean fromCleverTap) {
        this.fromCleverTap = fromCleverTap;
    }
}
