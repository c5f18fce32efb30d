package com.calmemex.toymail.settings;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.stubserver.ToymailStubServer;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Parental verification by a card payment. */
@RunWith(RobolectricTestRunner.class)
public class PaymentDetailActivityTest extends AppTest {

    /** Stripe answering with a token for the card: only this test makes a payment go through. */
    @Implements(Stripe.class)
    public static class ShadowPayingStripe {
        @Implementation
        protected Token requestToken(Card card, String publishableKey) {
            return new Token("tok_paid");
        }
    }

    /** The server's check of that token with Stripe says paid. */
    @Override
    protected ToymailStubServer newServer() {
        return new ToymailStubServer() {
            @Override
            protected boolean stripePaymentAccepted(String stripeToken) {
                return "tok_paid".equals(stripeToken);
            }
        };
    }

    @Test
    @Config(shadows = ShadowPayingStripe.class, instrumentedPackages = "com.stripe.android")
    public void paidCardLeadsToConsentByCard() {
        VerifyTransactionActivity verify = openVerify();
        PaymentDetailActivity payment = openPayment(verify);
        fill(payment, "4242 4242 4242 4242", "12", "30", "123");
        payment.findViewById(R.id.activity_payment_details_btn_pay).performClick();
        waitFor(payment::isFinishing);

        ParentalConsentActivity consent = next(payment);
        assertEquals("creditcard", consent.getIntent().getStringExtra("method"));
        returnResult(payment, verify);
        assertTrue(verify.isFinishing());
        returnResult(verify, parental);
        assertTrue(parental.isFinishing());

        consent.findViewById(R.id.activity_parental_consent_btn_agree).performClick();
        waitFor(() -> dialog().findViewById(R.id.dialog_parental_failed_tv_heading) != null);
        assertEquals(consent.getString(R.string.consent_done),
                ((TextView) dialog().findViewById(R.id.dialog_parental_failed_tv_heading)).getText().toString());
    }

    @Test
    public void cardFormChecksThenADeclinedCard() {
        PaymentDetailActivity payment = openPayment(openVerify());
        fill(payment, "", "12", "", "");
        assertEquals("12/", ((EditText) payment.findViewById(R.id.fragment_payment_details_et_year)).getText().toString());

        assertRefused(payment, "", "12", "30", "123", R.string.error_card_number);
        assertRefused(payment, "4242424242424242", "", "", "123", R.string.error_card_expiry_date);
        assertRefused(payment, "4242424242424242", "12", "3", "123", R.string.error_card_expiry_date_not_complete);
        assertRefused(payment, "4242424242424242", "12", "30", "", R.string.error_cvv);

        fill(payment, "4242424242424242", "12", "30", "123");
        payment.findViewById(R.id.activity_payment_details_btn_pay).performClick();
        idle();
        assertEquals(payment.getString(R.string.trans_failed),
                ((TextView) dialog().findViewById(R.id.dialog_parental_failed_tv_heading)).getText().toString());
        click(dialog(), R.id.dialog_parental_failed_btn_try_again);
        assertFalse(payment.isFinishing());

        payment.findViewById(R.id.activity_payment_details_btn_pay).performClick();
        idle();
        click(dialog(), R.id.activity_parental_btn_verify_transaction);
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertEquals(ParentalQuestionActivity.class.getName(), started(payment));
    }

    private ParentalActivity parental;

    private VerifyTransactionActivity openVerify() {
        parental = ParentalActivityTest.parentalFromToySetup(this, inbox("pat"));
        parental.findViewById(R.id.activity_parental_btn_verify_transaction).performClick();
        return next(parental);
    }

    private PaymentDetailActivity openPayment(VerifyTransactionActivity verify) {
        verify.findViewById(R.id.activity_verify_transaction_btn_credit_card).performClick();
        return next(verify);
    }

    /** Types the card as the user does; in the emptied expiry field the slash comes after the month. */
    private static void fill(PaymentDetailActivity payment, String number, String month, String year, String cvv) {
        ((EditText) payment.findViewById(R.id.fragment_payment_details_et_card_num)).setText(number);
        EditText expiry = payment.findViewById(R.id.fragment_payment_details_et_year);
        expiry.setText("");
        for (char c : (month + year).toCharArray()) expiry.append(String.valueOf(c));
        ((EditText) payment.findViewById(R.id.fragment_payment_details_et_cvv)).setText(cvv);
    }

    private void assertRefused(PaymentDetailActivity payment, String number, String month, String year, String cvv, int message) {
        fill(payment, number, month, year, cvv);
        payment.findViewById(R.id.activity_payment_details_btn_pay).performClick();
        idle();
        assertEquals(payment.getString(message), ((TextView) dialog().findViewById(R.id.title)).getText().toString());
        dialog().dismiss();
        assertFalse(payment.isFinishing());
    }
}
