/*
 * Shows the monthly and yearly subscription plans, starts a billing purchase for the chosen plan,
 * and has the app's server check the purchase before it marks the current user as
 * cloud-subscribed. SubscriptionPresenter holds the billing connection. The activity implements
 * its view interface, whose loadSubscriptionProducts fills the plan cards and whose
 * onPurchasesQueried sends purchases to verifyPurchase. The main button works in two steps through
 * the binding's subscribed flag: first it copies the chosen plan into the center card, then it
 * launches the purchase. Back undoes the first step. After a failed check the button text changes
 * to the retry string, which changes what the button and both cards do.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.cloudapps.billing.SubscriptionPresenter;
import com.calmemex.toymail.cloudapps.billing.SubscriptionProducts;
import com.calmemex.toymail.databinding.ActivitySubscriptionBinding;
import com.calmemex.toymail.settings.WebViewActivity;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.util.List;

public class SubscriptionActivity extends AppCompatActivity implements SubscriptionPresenter.SubscriptionView {

  SubscriptionPresenter presenter;
  ActivitySubscriptionBinding binding;
  /**
   * Stays true until the first onPurchasesQueried call. Only that first call checks purchases the
   * user already owns, and onResume connects only while this is still true.
   */
  private boolean firstLoad = true;
  /**
   * Set while a server check is running, so later purchase lists do not start a second check. Both
   * the reply callback and the failure callback clear it.
   */
  private boolean verifying = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = DataBindingUtil.setContentView(this, R.layout.activity_subscription);
    binding.appBar.setImageButtonRight(R.drawable.ic_exit_sub);
    // onBackClicked does nothing. The right-hand exit button goes through onBackPressed, so it too
    // first leaves the confirm step before it closes the screen.
    binding.appBar.setListener(new ToymailAppBar.NavigationListener() {
      @Override
      public void onBackClicked() {
      }

      @Override
      public void onRightClicked() {
        onBackPressed();
      }
    });
    binding.button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // In retry mode the button runs the server check again on the newest purchase the
        // presenter knows, and does not buy. pickLatestPurchase needs that list to be non-empty.
        if (binding.button.getText().toString().equals(getString(R.string.retry_subs_check)))
          verifyPurchase(pickLatestPurchase(presenter.getPurchases()));
        else {
          // First press with the flag clear: copy the plan of the selected card into the center
          // card (yearly if it is selected, otherwise monthly) and select the center card.
          if (!binding.isSubscribed()) {
            if (binding.yearlyItem.isSelected())
              binding.centerItem.setPlan(binding.yearlyItem.getPlan());
            else
              binding.centerItem.setPlan(binding.monthlyItem.getPlan());
            binding.centerItem.setSelected(true);
          }
          // The flag is tested again after the block above. So the first press only sets it and
          // shows the confirm step, and the second press buys the center card's SKU as a
          // subscription.
          if (binding.isSubscribed())
            presenter.launchPurchase(binding.centerItem.getPlan().getSku(), BillingClient.SkuType.SUBS);
          else
            binding.setSubscribed(true);
        }
      }
    });
    presenter = new SubscriptionPresenter(SubscriptionActivity.this, SubscriptionActivity.this);
    binding.yearlyItem.cardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Outside retry mode, tapping a card selects it, deselects the other card and enables the
        // button. In retry mode the selection is locked, and the monthly_subscription_valid toast
        // appears if the monthly card is the selected one.
        if (!binding.button.getText().toString().equals(getString(R.string.retry_subs_check))) {
          binding.button.setEnabled(true);
          binding.yearlyItem.setSelected(true);
          binding.monthlyItem.setSelected(false);
        } else {
          if (binding.monthlyItem.isSelected())
            Toast.makeText(SubscriptionActivity.this, R.string.monthly_subscription_valid, Toast.LENGTH_SHORT).show();
        }
      }
    });
    binding.monthlyItem.cardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Same as the yearly card handler with the roles swapped. In retry mode the annual toast
        // appears when the yearly card is selected.
        if (!binding.button.getText().toString().equals(getString(R.string.retry_subs_check))) {
          binding.button.setEnabled(true);
          binding.yearlyItem.setSelected(false);
          binding.monthlyItem.setSelected(true);
        } else {
          if (binding.yearlyItem.isSelected())
            Toast.makeText(SubscriptionActivity.this, R.string.annual_subscription_valid, Toast.LENGTH_SHORT).show();
        }
      }
    });
    // Called last, after the presenter and listeners are in place. It only sets fonts and builds
    // the link spans.
    setupViews();
  }

  private void setupViews() {
    // The selected flag starts true and is cleared only when SKU details load in
    // loadSubscriptionProducts.
    binding.setSelected(true);
    binding.yearlyPrice.setTypeface(FontsHolder.Fonts.getBlackTypeface());
    binding.monthlyPrice.setTypeface(FontsHolder.Fonts.getRegularTypeface());
    binding.termsMessage.setTypeface(FontsHolder.Fonts.getRegularTypeface());
    binding.titleText.setTypeface(FontsHolder.Fonts.getRegularTypeface());
    binding.centerLabel.setTypeface(FontsHolder.Fonts.getRegularTypeface());
    binding.button.setTypeface(FontsHolder.Fonts.getBlackTypeface());
    binding.monthlyItem.title.setTypeface(FontsHolder.Fonts.getRegularTypeface());
    binding.monthlyItem.price.setTypeface(FontsHolder.Fonts.getMediumTypeface());
    binding.monthlyItem.badge.setTypeface(FontsHolder.Fonts.getRegularTypeface());
    binding.yearlyItem.badge.setVisibility(View.VISIBLE);
    binding.yearlyItem.title.setTypeface(FontsHolder.Fonts.getRegularTypeface());
    binding.yearlyItem.price.setTypeface(FontsHolder.Fonts.getMediumTypeface());
    binding.yearlyItem.badge.setTypeface(FontsHolder.Fonts.getRegularTypeface());
    binding.yearlyLabel.setTypeface(FontsHolder.Fonts.getBlackTypeface());
    binding.monthlyLabel.setTypeface(FontsHolder.Fonts.getRegularTypeface());

    SpannableString termsAndConditions = new SpannableString(binding.termsMessage.getText());

    // The text must hold two periods, each followed by one separator character. For example,
    // "Terms. Privacy. Manage" gives endOfTerms 5 and endOfPrivacyPolicy 14, so the links cover 0
    // to 5, 7 to 14 and 16 to 22. The +2 skips the period and the space.
    int endOfTerms = termsAndConditions.toString().indexOf('.');
    int endOfPrivacyPolicy = (termsAndConditions.toString()).indexOf('.', endOfTerms + 1);

    ClickableSpan termsClick = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        // Both legal links open WebViewActivity and pass a URL from a string resource under the
        // WebViewBundleParamURL extra key.
        Intent intent = new Intent(SubscriptionActivity.this, WebViewActivity.class);
        intent.putExtra("WebViewBundleParamURL", getResources().getString(R.string.urlTerms));
        startActivity(intent);
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        // Each span draws as grey underlined text instead of the theme's default link colour.
        ds.setColor(Color.rgb(117, 117, 117));
        ds.setUnderlineText(true);
      }
    };

    ClickableSpan policyClick = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        Intent intent = new Intent(SubscriptionActivity.this, WebViewActivity.class);
        intent.putExtra("WebViewBundleParamURL", getResources().getString(R.string.urlPrivacy));
        startActivity(intent);
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.rgb(117, 117, 117));
        ds.setUnderlineText(true);
      }
    };

    ClickableSpan subscriptionsClick = new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        // Opens the store's subscription management page in whatever app handles ACTION_VIEW for
        // that URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
        startActivityForResult(intent, 102);
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.rgb(117, 117, 117));
        ds.setUnderlineText(true);
      }
    };

    termsAndConditions.setSpan(termsClick, 0, endOfTerms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    termsAndConditions.setSpan(policyClick, endOfTerms + 2, endOfPrivacyPolicy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    termsAndConditions.setSpan(subscriptionsClick, endOfPrivacyPolicy + 2, termsAndConditions.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    binding.termsMessage.setText(termsAndConditions, TextView.BufferType.SPANNABLE);
    // ClickableSpans get taps only when LinkMovementMethod is set. The text is stored as SPANNABLE
    // so the spans are kept.
    binding.termsMessage.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public void loadSubscriptionProducts() {
    // Queries only if the presenter says it is connected. Otherwise the error dialog opens at
    // once.
    if (presenter.connected) {
      presenter.querySkuDetails(BillingClient.SkuType.SUBS, SubscriptionProducts.productIds(), new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(
                int responseCode,
                List<SkuDetails> skusDetailsList) {
          // Details whose SKU matches the monthly product ID fill the monthly card, and every
          // other SKU fills the yearly card, so if more than one other SKU comes back, the last
          // one wins. An error code or an empty list shows the error dialog instead.
          if (responseCode == BillingClient.BillingResponse.OK && !skusDetailsList.isEmpty()) {
            for (SkuDetails skuDetails : skusDetailsList) {
              if ("com.calmemex.chat.subscription.monthly".equals(skuDetails.getSku())) {
                binding.monthlyItem.setPlan(skuDetails);
              } else {
                binding.yearlyItem.setPlan(skuDetails);
              }
            }
            binding.setSelected(false);
          } else {
            showSubscriptionError();
          }
        }
      });
    } else {
      showSubscriptionError();
    }
  }

  final void showSubscriptionError() {
    // The dialog's OK button finishes the activity, so a failure to load products ends the screen.
    UiHelper.createOkWithTitleDialog(SubscriptionActivity.this, R.string.error_no_subs_title, R.string.error_no_subs_message, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SubscriptionActivity.this.finish();
      }
    });
  }

  @Override
  public void onPurchasesQueried(List<Purchase> purchases) {
    // On the first call, if the store lists purchases but the user is not marked cloud-subscribed,
    // select the card for the newest purchase and verify it.
    if (firstLoad) {
      firstLoad = false;
      if (purchases != null && !purchases.isEmpty() && !Toymail.currentUser.getCloudSubscribed()) {
        selectPlanButton(pickLatestPurchase(purchases));
        verifyPurchase(pickLatestPurchase(purchases));
      }
    } else if (!verifying) {
      for (Purchase purchase : purchases) {
        if (binding.centerItem.getPlan() != null && purchase.getSku().equals(binding.centerItem.getPlan().getSku())) {
          verifyPurchase(purchase);
        }
      }
    }
  }

  private void selectPlanButton(Purchase purchase) {
    // Only the annual SKU selects the yearly card, and any other SKU selects the monthly one. The
    // other card is left as it is.
    if (purchase.getSku().equals("com.calmemex.chat.subscription.annual")) {
      binding.yearlyItem.setSelected(true);
    } else {
      binding.monthlyItem.setSelected(true);
    }
  }

  private void verifyPurchase(final Purchase purchase) {
    verifying = true; //flag so obsolete purchases don't come into the way
    // The binding's enabled flag stays true while the check runs and is set back to false in each
    // callback.
    binding.setEnabled(true);
    // The server gets the SKU and the purchase token, and its reply decides whether the user
    // becomes subscribed.
    ToymailApi2.checkSubscription(purchase.getSku(), purchase.getPurchaseToken(), new ToymailApiCallback() {

      @Override
      public void onApiSuccess(Object result) {
        handleSubscribeResponse((Responses.Subscribe) result);
      }

      public void handleSubscribeResponse(Responses.Subscribe subscribe) {
        if (subscribe != null && subscribe.ok) {
          // Realm writes must happen inside a transaction. The commit saves the flag before the
          // activity returns RESULT_OK and finishes.
          Toymail.realm.beginTransaction();
          Toymail.currentUser.setCloudSubscribed(true);
          Toymail.realm.commitTransaction();
          setResult(RESULT_OK);
          finish();
        } else if (subscribe != null) {
          Toast.makeText(getBaseContext(), subscribe.err, Toast.LENGTH_SHORT).show();
          binding.button.setText(getString(R.string.retry_subs_check));
        }
        binding.setEnabled(false);
        verifying = false;
      }

      @Override
      public void onApiFailure(ToymailApiException caught) {
        Toast.makeText(getBaseContext(), caught.getMessage(), Toast.LENGTH_SHORT).show();
        binding.button.setText(getString(R.string.retry_subs_check));
        binding.setEnabled(false);
        // The failure path also turns the button back on explicitly, so the retry text can be
        // pressed.
        binding.button.setEnabled(true);
        verifying = false;
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Connects only when the presenter reports state 0 and no purchase list has been handled yet,
    // so coming back to the screen later does not connect again.
    if(presenter != null && presenter.getConnectionState() == 0 && firstLoad){
      presenter.connect();
    }
  }

  @Override
  public void onDestroy() {
    if (presenter != null) {
      // Releases the presenter's billing connection before the activity is torn down.
      presenter.disconnect();
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // The first back press leaves the confirm step by clearing the subscribed flag. Only a press
    // with the flag already clear closes the screen.
    if (binding.isSubscribed())
      binding.setSubscribed(false);
    else
      super.onBackPressed();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Returns the purchase with the largest purchase time, and the list must not be empty because
   * get(0) would throw. The comparison is strict, so ties keep the earlier one: for times 100,
   * 300, 300 the element at index 1 is returned.
   */
  private Purchase pickLatestPurchase(List<Purchase> purchases) {
    Purchase latestPurchase = purchases.get(0);
    for (int i = 1; i < purchases.size(); ++i) {
      if (latestPurchase.getPurchaseTime() < purchases.get(i).getPurchaseTime()) {
        latestPurchase = purchases.get(i);
      }
    }
    return latestPurchase;
  }

}
