package com.calmemex.toymail.api;

import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.support.ApiError;
import com.calmemex.toymail.api.support.ToymailApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest extends ServerTest {

    @Test
    public void signUpThenSignInByUsernameAndByEmail() {
        assertEquals(8, signUpAndIn("pat"));
        assertTrue(Toymail.loggedIn);
        assertTrue(Toymail.session.isValid());

        ApiCall<Integer> again = new ApiCall<>();
        ToymailApi2.signIn("pat@mail.example", "secret-123!", again);
        assertEquals(Integer.valueOf(0), again.get());
    }

    @Test
    public void wrongPasswordIsRefused() {
        signUpAndIn("pat");
        Toymail.sessionKey = null;
        Toymail.loggedIn = false;
        ApiCall<Integer> call = new ApiCall<>();
        ToymailApi2.signIn("pat", "wrong-pass-1!", call);
        ToymailApiException e = call.await();
        assertNotNull(e);
        assertEquals(ApiError.AUTHENTICATION, e.getApiError());
        assertFalse(Toymail.loggedIn);
    }

    @Test
    public void signInWithFacebookKeepsTheToken() {
        ApiCall<Integer> call = new ApiCall<>();
        ToymailApi2.signInWithFacebook("kim@mail.example", "fb-token-1", call);
        assertEquals(Integer.valueOf(8), call.get());
        assertEquals("fb-token-1", Toymail.accountStore.getFacebookToken());
        assertTrue(Toymail.loggedIn);
    }

    @Test
    public void signOutEndsTheSession() {
        signUpAndIn("pat");
        ApiCall<Integer> call = new ApiCall<>();
        ToymailApi2.signOut(call);
        assertEquals(Integer.valueOf(0), call.get());
        assertNull(Toymail.sessionKey);
        assertFalse(Toymail.loggedIn);
        assertFalse(Toymail.session.isValid());
    }
}
