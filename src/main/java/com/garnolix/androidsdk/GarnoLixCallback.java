/*
 * Abstract result callback used for backend responses. A result can be delivered directly through
 * onResponse or posted to a Handler by postResponse.
 */
package com.garnolix.androidsdk;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;

@Keep
public abstract class GarnoLixCallback<T> {

    @Keep
    public abstract void onResponse(T result);

    /**
     * Uses the calling thread's looper, or the main looper if the thread has none.
     */
    public static Handler getHandler() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        return new Handler(looper);
    }

    /**
     * Delivers the result on the handler's thread, not the caller's.
     */
    public void postResponse(Handler handler, final T result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onResponse(result);
            }
        });
    }
}
