package com.calmemex.toymail.cloudapps.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play Billing for the subscription screen: connects, lists the products, launches
 * a purchase and hands the user's purchases to the view. The view verifies them with the server.
 */
public class SubscriptionPresenter implements PurchasesUpdatedListener {

    private static final String TAG = "SubscriptionPresenter";

    /** Connection states, as getConnectionState reports them. */
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    /**
     * The screen served by the presenter.
     */
    public interface SubscriptionView {
        /** The billing connection is set up (or failed: then connected is false). */
        void loadSubscriptionProducts();

        /** The user's purchases, after connecting and after each completed purchase. */
        void onPurchasesQueried(List<Purchase> purchases);
    }

    /** True while the billing connection is up. */
    public boolean connected;

    private final Activity activity;
    private final SubscriptionView view;
    private final BillingClient billingClient;
    private int connectionState = DISCONNECTED;
    private List<Purchase> purchases = new ArrayList<>();

    public SubscriptionPresenter(Activity activity, SubscriptionView view) {
        this.activity = activity;
        this.view = view;
        this.billingClient = createBillingClient(activity, this);
    }

    /**
     * The Play Billing client the presenter works with.
     */
    protected BillingClient createBillingClient(Context context, PurchasesUpdatedListener listener) {
        return BillingClient.newBuilder(context).setListener(listener).build();
    }

    public int getConnectionState() {
        return connectionState;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    public void connect() {
        connectionState = CONNECTING;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                connected = responseCode == BillingClient.BillingResponse.OK;
                connectionState = connected ? CONNECTED : DISCONNECTED;
                view.loadSubscriptionProducts();
                if (connected) {
                    queryPurchases();
                } else {
                    Log.w(TAG, "Billing setup failed: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
                connectionState = DISCONNECTED;
            }
        });
    }

    public void disconnect() {
        billingClient.endConnection();
        connected = false;
        connectionState = DISCONNECTED;
    }

    public void querySkuDetails(String skuType, List<String> skus, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(skuType)
                .build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    public void launchPurchase(String sku, String skuType) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(skuType)
                .build();
        billingClient.launchBillingFlow(activity, params);
    }

    private void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK && result.getPurchasesList() != null) {
            purchases = new ArrayList<>(result.getPurchasesList());
        }
        view.onPurchasesQueried(purchases);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> updated) {
        // A cancelled or failed purchase leaves the purchases as they were.
        if (responseCode == BillingClient.BillingResponse.OK && updated != null) {
            purchases = new ArrayList<>(updated);
            view.onPurchasesQueried(purchases);
        } else {
            Log.i(TAG, "Purchase not completed: " + responseCode);
        }
    }
}
