/*
 * STAND-IN for com.stripe.android.TokenCallback (stripe-android, the Stripe payment SDK).
 * Not the real library: see Stripe.java in this folder. Same shape as the real interface.
 */
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {

    /** Called when no token could be made; with this stand-in, for every card. */
    void onError(Exception error);

    /** Called with the created token. */
    void onSuccess(Token token);
}
