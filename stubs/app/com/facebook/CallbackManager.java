/*
 * STAND-IN for com.facebook.CallbackManager (Facebook Android SDK 4.x). Not the real SDK.
 * The stand-in login does not go through an Activity result (see
 * com.facebook.login.LoginManager), so onActivityResult has nothing to handle and returns false.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when the result belonged to Facebook; the stand-in never has such results. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
