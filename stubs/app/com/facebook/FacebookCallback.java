/*
 * STAND-IN for com.facebook.FacebookCallback (Facebook Android SDK 4.x). Not the real SDK; the
 * same three callbacks the app implements.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
