/*
 * STAND-IN for com.android.billingclient.api.BillingFlowParams (Play Billing Library 1.x). Not the
 * real library: the product and its type for a launchBillingFlow.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;
    private String skuType;

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
