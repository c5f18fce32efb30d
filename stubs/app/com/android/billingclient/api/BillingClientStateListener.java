/*
 * STAND-IN for com.android.billingclient.api.BillingClientStateListener (Play Billing Library
 * 1.x). Not the real library.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
