/*
 * STAND-IN for com.facebook.appevents.AppEventsLogger (Facebook Android SDK 4.x). Not the real
 * SDK: no app events are sent anywhere; activateApp only logs.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        Log.d("FacebookStandIn", "activateApp (stand-in, no app events are sent)");
    }
}
