/*
 * STAND-IN for the client that BillingClient.newBuilder(...).build() returns in Play Billing
 * Library 1.x. Not the real library and no store is reached: it answers UNPAID.
 * - startConnection: connects (OK).
 * - querySkuDetailsAsync: lists every product asked for (subscriptions ending in "monthly" run a
 *   month, others a year; no price is known here, so each reads "$0.00").
 * - queryPurchases: owns no purchase (ownedPurchases()).
 * - launchBillingFlow: no purchase sheet can be shown, so the purchase ends as cancelled by the
 *   user and nothing is bought.
 * purchase(...) is the one point where a subclass (in tests only) may complete a purchase, and
 * ownedPurchases() the one where it may own one already (bought earlier, e.g. on another device).
 * Listener calls are posted to the main thread, as the real client delivers them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClientImpl extends BillingClient {

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    protected BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    @Override
    public void endConnection() {
        connected = false;
    }

    @Override
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        final List<Purchase> bought = purchase(activity, params);
        final int response = bought == null ? BillingResponse.USER_CANCELED : BillingResponse.OK;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(response, bought);
            }
        });
        return BillingResponse.OK;
    }

    /**
     * Buys the product of params and returns the purchases the user then owns, or null when
     * nothing was bought. Here nothing ever is.
     */
    protected List<Purchase> purchase(Activity activity, BillingFlowParams params) {
        return null;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, ownedPurchases());
    }

    /** The purchases the user's store account owns. Here there are none. */
    protected List<Purchase> ownedPurchases() {
        return Collections.emptyList();
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!connected) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
                }
            });
            return;
        }
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            try {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                json.put("price", "$0.00");
                if (BillingClient.SkuType.SUBS.equals(params.getSkuType())) {
                    json.put("subscriptionPeriod", sku.endsWith("monthly") ? "P1M" : "P1Y");
                }
                list.add(new SkuDetails(json.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, list);
            }
        });
    }
}
