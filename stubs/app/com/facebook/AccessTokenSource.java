/*
 * STAND-IN for com.facebook.AccessTokenSource (Facebook Android SDK 4.x). Not the real SDK.
 * Only needed for the public AccessToken constructor; the stand-in ignores the value.
 */
package com.facebook;

public enum AccessTokenSource {
    NONE,
    FACEBOOK_APPLICATION_WEB,
    FACEBOOK_APPLICATION_NATIVE,
    FACEBOOK_APPLICATION_SERVICE,
    WEB_VIEW,
    TEST_USER,
    CLIENT_TOKEN
}
