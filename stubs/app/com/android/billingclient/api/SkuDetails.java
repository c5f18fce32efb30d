/*
 * STAND-IN for com.android.billingclient.api.SkuDetails (Play Billing Library 1.x, served only
 * from Google's own Maven repository). Not the real library. It only describes a product, read
 * from the product JSON the way the real class is built; billing itself answers "not paid".
 * Keys read: "productId", "price", "subscriptionPeriod", "description" (missing keys give "").
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    /** Formatted price with currency, e.g. "$4.99". */
    public String getPrice() {
        return json.optString("price");
    }

    /** ISO 8601 period of a subscription, e.g. "P1M" or "P1Y". */
    public String getSubscriptionPeriod() {
        return json.optString("subscriptionPeriod");
    }

    /** Product description (used as the badge text of a plan card). */
    public String getDescription() {
        return json.optString("description");
    }
}
