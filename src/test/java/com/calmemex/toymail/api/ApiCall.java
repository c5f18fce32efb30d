package com.calmemex.toymail.api;

import android.os.Looper;

import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;

import static org.robolectric.Shadows.shadowOf;

/**
 * A callback that a test waits on: Retrofit answers on the main looper, so waiting idles it
 * while real time passes.
 */
public class ApiCall<T> extends ToymailApiCallback<T> {

    private boolean done;
    private T result;
    private ToymailApiException failure;

    @Override
    public void onApiSuccess(T t) {
        if (!done) {
            result = t;
            done = true;
        }
    }

    @Override
    public void onApiFailure(ToymailApiException e) {
        if (!done) {
            failure = e;
            done = true;
        }
    }

    /** Waits for the answer and returns it; a failure fails the test. */
    public T get() {
        ToymailApiException e = await();
        if (e != null) {
            throw new AssertionError("API call failed: " + e.getMessage() + " (" + e.getApiError() + ")", e);
        }
        return result;
    }

    /** Waits for the answer and returns the failure, or null after a success. */
    public ToymailApiException await() {
        long end = System.currentTimeMillis() + 10000;
        while (!done) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException ie) {
                throw new AssertionError(ie);
            }
        }
        return failure;
    }
}
