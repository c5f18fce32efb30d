/*
 * STAND-IN for the BlinkUp SDK's ServerErrorHandler (Electric Imp). BlinkupController.setupDevice
 * reports through it when no setup token could be had. The app passes an anonymous
 * ServerErrorHandler with an empty body, so the one method has a default here, which only logs.
 */
package com.drarevel.blinkup;

import android.util.Log;

public interface ServerErrorHandler {
    default void onError(String errorMsg) {
        Log.w("BlinkUp", "server error: " + errorMsg);
    }
}
