/*
 * Collects a card number, an MM/YY expiry and a CVV, checks them locally, turns them into a Stripe
 * card token and sends that token to the Toymail server for verification. Control starts at the
 * pay button and runs through validateInputs, then submitPayment, which builds a Card and asks
 * Stripe for a token asynchronously. On success, sendTokenToServer passes the token id to
 * ToymailApi2.verifyStripePayment. A confirmed response opens ParentalConsentActivity with method
 * "creditcard" and finishes with RESULT_OK. A Stripe error instead shows a failure dialog, which
 * can also route to ParentalQuestionActivity.
 */
package com.calmemex.toymail.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.calmemex.chat.R;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class PaymentDetailActivity extends AppCompatActivity {

    private EditText cardNumberField;
    private EditText expiryField;
    private EditText cvvField;
    private Button payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);

        cardNumberField = (EditText) findViewById(R.id.fragment_payment_details_et_card_num);
        expiryField = (EditText) findViewById(R.id.fragment_payment_details_et_year);
        cvvField = (EditText) findViewById(R.id.fragment_payment_details_et_cvv);
        payButton = (Button) findViewById(R.id.activity_payment_details_btn_pay);

        ((TextView)findViewById(R.id.activity_payment_details_tv_details)).setTypeface(FontsHolder.Fonts.getMediumTypeface());
        cardNumberField.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        expiryField.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        cvvField.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        payButton.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        // Inserts the "/" after the month. Typing "1" then "2" fires with before 0 and length 2,
        // so the text becomes "12/". The setText call fires this listener again with length 3, so
        // it does not loop. Backspacing from "12/" to "12" has before 1, so the slash is not
        // forced back in.
        expiryField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Append the separator once the two-digit month has been typed
                if (before == 0 && s.length() == 2) {
                    expiryField.setText(expiryField.getText() + "/");
                    // Moves the cursor to the end after setText, so the next digits land after the
                    // slash.
                    expiryField.setSelection(expiryField.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((ToymailAppBar) findViewById(R.id.app_bar)).setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {

            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(validateInputs()) {
                    submitPayment();
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order and shows a dialog only for the first problem found. It
     * returns true only when all four checks pass. The expiry must be at least 5 characters:
     * "12/2" gets the not-complete message, while "12/25" passes.
     */
    private boolean validateInputs() {

        if(TextUtils.isEmpty(cardNumberField.getText())) {
            UiHelper.showOkDialog(this, R.string.error_card_number);
        } else if(TextUtils.isEmpty(expiryField.getText())) {
            UiHelper.showOkDialog(this, R.string.error_card_expiry_date);
        } else if(!TextUtils.isEmpty(expiryField.getText()) && expiryField.length() < 5) {
            UiHelper.showOkDialog(this, R.string.error_card_expiry_date_not_complete);
        } else if(TextUtils.isEmpty(cvvField.getText())) {
            UiHelper.showOkDialog(this, R.string.error_cvv);
        } else {
            return true;
        }
        return false;
    }

    private void submitPayment() {
        // Expiry is entered as MM/YY
        String date[] = expiryField.getText().toString().split("/");

        Card card = new Card(cardNumberField.getText().toString(), Integer.parseInt(date[0]), Integer.parseInt(date[1]), cvvField.getText().toString());

        // The Stripe library checks the card locally, so no network call is made for details it
        // rejects.
        if (card.validateCard()) {
            Stripe stripe = new Stripe(this, "pk_test_YOUR_PUBLISHABLE_KEY");
            // Token creation is asynchronous, and the result arrives in one of the two callbacks
            // below.
            stripe.createToken(card, new TokenCallback() {
                @Override
                public void onSuccess(Token token) {

                    sendTokenToServer(token.getId());
                }

                @Override
                public void onError(Exception error) {
                    showPaymentFailedDialog();
                }
            });
        } else {
            UiHelper.showOkDialog(this, R.string.error_card_details);
        }
    }

    /**
     * Reuses the parental-failed dialog layout with transaction-failure texts. "Try again" only
     * dismisses the dialog, which leaves the entered card fields in place for another press of
     * pay. The underlined link instead leaves this screen for ParentalQuestionActivity.
     */
    private void showPaymentFailedDialog() {
        final View layout = View.inflate(this, R.layout.dialog_parental_failed, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();

        TextView paymentFailedTv = (TextView) layout.findViewById(R.id.dialog_parental_failed_tv_heading);
        paymentFailedTv.setText(R.string.trans_failed);
        paymentFailedTv.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        TextView letTryAgainTv = (TextView) layout.findViewById(R.id.dialog_parental_failed_tv_message);
        letTryAgainTv.setText(R.string.let_s_try_again);
        letTryAgainTv.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        Button tryAgainBtn = (Button) layout.findViewById(R.id.dialog_parental_failed_btn_try_again);
        tryAgainBtn.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView verifyTransactionTv = (TextView) layout.findViewById(R.id.activity_parental_btn_verify_transaction);
        verifyTransactionTv.setText(R.string.verify_with_test);

        // ORs in the underline flag so the paint flags already on the view are kept.
        verifyTransactionTv.setPaintFlags(verifyTransactionTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        verifyTransactionTv.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        verifyTransactionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent parentalQuestionActivity = new Intent(PaymentDetailActivity.this, ParentalQuestionActivity.class);
                startActivity(parentalQuestionActivity);
                // RESULT_OK is set before finish so the caller receives it, as on the card-success
                // path.
                setResult(Activity.RESULT_OK);
                finish();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void sendTokenToServer(String token) {

        // The progress dialog stays up while the server verifies the token, and it is dismissed in
        // both the success and failure callbacks.
        final AlertDialog progressDialog = UiHelper.createProgressDialog(this);

        ToymailApi2.verifyStripePayment(token, new ToymailApiCallback() {

            @Override
            public void onApiSuccess(Object response) {
                handleOkResponse((Responses.Ok) response);
            }

            public void handleOkResponse(Responses.Ok ok) {
                UiHelper.dismissDialog(progressDialog);

                // Only a non-null response with ok set advances. Otherwise the progress dialog
                // closes and the user stays on this screen with no message.
                if(ok != null && ok.ok) {
                    Intent parentalConsentActivity = new Intent(PaymentDetailActivity.this, ParentalConsentActivity.class);
                    parentalConsentActivity.putExtra("method", "creditcard");
                    startActivity(parentalConsentActivity);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onApiFailure(ToymailApiException e) {
                UiHelper.dismissDialog(progressDialog);
                // On a network failure the entered card details stay in the fields, so pay can be
                // pressed again.
                Toast.makeText(PaymentDetailActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
