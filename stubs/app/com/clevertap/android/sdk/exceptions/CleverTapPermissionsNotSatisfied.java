/*
 * STAND-IN for com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied (old
 * CleverTap Android SDK, not served by Maven Central). Not the real SDK.
 * Declared by the stand-in CleverTapAPI.getInstance(Context) so that callers' catch blocks
 * compile; the stand-in never throws it (it needs no permissions).
 */
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {

    public CleverTapPermissionsNotSatisfied(String message) {
        super(message);
    }
}
