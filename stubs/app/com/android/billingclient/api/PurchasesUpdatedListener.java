/*
 * STAND-IN for com.android.billingclient.api.PurchasesUpdatedListener (Play Billing Library 1.x).
 * Not the real library.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
