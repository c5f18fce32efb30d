/*
 * STAND-IN for com.stripe.android.model.Token (stripe-android, the Stripe payment SDK).
 * Not the real library: see com.stripe.android.Stripe, which never makes one; only test code can.
 * Only the token id is kept; the app reads it with getId().
 */
package com.stripe.android.model;

public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
