package com.calmemex.toymail.api;

import com.calmemex.toymail.api.support.Responses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConsentApiTest extends ServerTest {

    @Test
    public void consentIsAskedUntilGiven() {
        signUpAndIn("pat");
        ApiCall<Object> before = new ApiCall<>();
        ToymailApi2.getUserConsent(before);
        assertFalse(((Responses.UserConsentResponse) before.get()).ok);

        ApiCall<Object> save = new ApiCall<>();
        ToymailApi2.saveUserConsent("quiz", save);
        assertTrue(((Responses.UserConsentResponse) save.get()).ok);

        ApiCall<Object> after = new ApiCall<>();
        ToymailApi2.getUserConsent(after);
        assertTrue(((Responses.UserConsentResponse) after.get()).ok);
    }

    @Test
    public void paymentChecksAnswerUnpaid() {
        signUpAndIn("pat");
        ApiCall<Object> stripe = new ApiCall<>();
        ToymailApi2.verifyStripePayment("tok_visa", stripe);
        assertFalse(((Responses.Ok) stripe.get()).ok);

        ApiCall<Responses.Subscribe> play = new ApiCall<>();
        ToymailApi2.checkSubscription("com.calmemex.chat.subscription.annual", "purchase-token", play);
        assertNotNull(play.await());
    }
}
