/*
 * STAND-IN for com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException (old
 * CleverTap Android SDK, no version of which is served by Maven Central). Not the real SDK.
 * Declared by the stand-in CleverTapAPI.getInstance(Context) so that callers' catch blocks
 * compile; the stand-in never throws it (it needs no account meta-data).
 */
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {

    public CleverTapMetaDataNotFoundException(String message) {
        super(message);
    }
}
