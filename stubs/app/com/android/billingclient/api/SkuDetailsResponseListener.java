/*
 * STAND-IN for com.android.billingclient.api.SkuDetailsResponseListener (Play Billing Library
 * 1.x). Not the real library.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
