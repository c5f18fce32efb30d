package com.calmemex.toymail.cloudapps.activities;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.UserSteps;
import com.calmemex.toymail.cloudapps.billing.SubscriptionPresenter;
import com.calmemex.toymail.cloudapps.billing.SubscriptionProducts;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest extends CloudAppsTest {

    /** What the user's Play account owns; only these tests' Play client adds to it. */
    private final List<Purchase> owned = new ArrayList<>();
    /** The token Play gives the next purchase; the server stand-in accepts "paid-..." ones. */
    private String nextToken = "paid-1";
    private CloudAppsActivity cloudApps;

    @Test
    public void theTrialButtonOpensThePlansWithPriceAndPeriod() {
        SubscriptionActivity plans = openPlans(false);

        assertEquals("Monthly", plans.binding.monthlyItem.title.getText().toString());
        assertTrue(plans.binding.monthlyItem.price.getText().toString().endsWith(" per month"));
        assertEquals("Annual", plans.binding.yearlyItem.title.getText().toString());
        assertTrue(plans.binding.yearlyItem.price.getText().toString().endsWith(" per year"));
    }

    @Test
    public void buyingIsRefusedWhilePlayAnswersUnpaid() {
        SubscriptionActivity plans = openPlans(false);

        buy(plans, false);
        assertFalse(plans.isFinishing());
        assertFalse(Toymail.currentUser.getCloudSubscribed());
        assertFalse(serverGet("/v2/contacts").getAsJsonObject("user").get("cloudSubscribed").getAsBoolean());
    }

    @Test
    public void aPaidPurchaseIsVerifiedAndUnlocksTheApplets() {
        SubscriptionActivity plans = openPlans(true);

        buy(plans, true);
        waitFor(plans::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(plans).getResultCode());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(serverGet("/v2/contacts").getAsJsonObject("user").get("cloudSubscribed").getAsBoolean());

        returnTo(cloudApps, plans);
        assertEquals(View.GONE, cloudApps.findViewById(R.id.btn_start_trial).getVisibility());
        openApplet(cloudApps, R.string.jokes_applet_toolbar_title, AppletBasicUserEnableDisableActivity.class);
    }

    @Test
    public void aPurchasePlayDoesNotVouchForIsOfferedARetry() {
        nextToken = "forged-1";
        SubscriptionActivity plans = openPlans(true);

        buy(plans, false);
        waitFor(() -> plans.getString(R.string.retry_subs_check).equals(plans.binding.button.getText().toString()));
        assertEquals("receipt-not-valid", ShadowToast.getTextOfLatestToast());
        assertFalse(plans.isFinishing());
        assertFalse(Toymail.currentUser.getCloudSubscribed());
    }

    @Test
    public void aSubscriptionThePlayAccountOwnsIsRestored() throws JSONException {
        owned.add(purchase(SubscriptionProducts.ANNUAL, "paid-7"));
        SubscriptionActivity plans = openPlans(true);

        waitFor(plans::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(plans).getResultCode());
        assertTrue(Toymail.currentUser.getCloudSubscribed());
        assertTrue(serverGet("/v2/contacts").getAsJsonObject("user").get("cloudSubscribed").getAsBoolean());
    }

    /**
     * Taps the cloud apps' trial button and opens the subscription screen it starts (request 103),
     * with the stand-in's Play or, when playSells, these tests' Play, and its plans loaded.
     */
    private SubscriptionActivity openPlans(boolean playSells) {
        cloudApps = openCloudApps();
        cloudApps.findViewById(R.id.btn_start_trial).performClick();
        ShadowActivity.IntentForResult next = startedForResult(cloudApps, SubscriptionActivity.class);
        assertEquals(103, next.requestCode);
        ActivityController<SubscriptionActivity> controller = Robolectric.buildActivity(SubscriptionActivity.class, UserSteps.delivered(next.intent)).create();
        SubscriptionActivity plans = controller.get();
        if (playSells) {
            plans.presenter = new SellingPresenter(plans);
        }
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> plans.binding.monthlyItem.getPlan() != null || plans.isFinishing());
        return plans;
    }

    /** Picks a plan, then confirms it with the button's second tap. */
    private void buy(SubscriptionActivity plans, boolean yearly) {
        (yearly ? plans.binding.yearlyItem : plans.binding.monthlyItem).cardView.performClick();
        plans.binding.button.performClick();
        idle();
        assertTrue(plans.binding.isSubscribed());
        plans.binding.button.performClick();
        idle();
    }

    private Purchase purchase(String sku, String token) throws JSONException {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + "}", "signature");
    }

    private class SellingPresenter extends SubscriptionPresenter {
        SellingPresenter(SubscriptionActivity activity) {
            super(activity, activity);
        }

        @Override
        protected BillingClient createBillingClient(Context context, PurchasesUpdatedListener listener) {
            return new SellingPlay(context, listener);
        }
    }

    /** Play as a test makes it: the purchase sheet buys what it is asked for. */
    private class SellingPlay extends BillingClientImpl {
        SellingPlay(Context context, PurchasesUpdatedListener listener) {
            super(context, listener);
        }

        @Override
        protected List<Purchase> purchase(Activity activity, BillingFlowParams params) {
            try {
                owned.add(SubscriptionActivityTest.this.purchase(params.getSku(), nextToken));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
            return new ArrayList<>(owned);
        }

        @Override
        protected List<Purchase> ownedPurchases() {
            return new ArrayList<>(owned);
        }
    }
}
