/*
 * STAND-IN for com.stripe.android.Stripe (stripe-android, the Stripe payment SDK).
 * Not the real library: it never contacts Stripe and never makes a token. Every card is declined:
 * createToken always ends in TokenCallback.onError. No key, setting or flag changes that; the
 * publishable key is only kept.
 * The one point where a token could come from is the protected method requestToken. Only code can
 * change it: a test may subclass Stripe, or replace requestToken with a Robolectric shadow
 * (@Config(shadows = ..., instrumentedPackages = "com.stripe.android")), to simulate a payment.
 * Only the members the app calls exist here (the constructor and createToken).
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /**
     * Like the real SDK, answers later on the main thread: onSuccess with the token that
     * requestToken made, or onError with the exception it threw.
     */
    public void createToken(final Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Token token;
                try {
                    token = requestToken(card, publishableKey);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(token);
            }
        });
    }

    /**
     * Where a real client would ask Stripe for a token. This stand-in declines every card.
     */
    protected Token requestToken(Card card, String publishableKey) throws Exception {
        throw new Exception("Your card was declined.");
    }
}
