package com.calmemex.toymail;

import com.calmemex.toymail.util.securedpreferences.SecureTokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToymailTest {

    @Test
    public void startSetsUpStoreAndKeepsTheSessionAcrossRestarts() {
        assertNotNull(Toymail.realm);
        assertTrue(Toymail.accountStore instanceof SecureTokenStore);
        assertEquals("2.1.4", Toymail.appVersion);
        assertFalse(Toymail.loggedIn);
        assertFalse(Toymail.session.isValid());

        Toymail.session.setSessionKey("key-1");
        ((Toymail) RuntimeEnvironment.getApplication()).onCreate();

        assertTrue(Toymail.loggedIn);
        assertEquals("key-1", Toymail.sessionKey);
        Toymail.session.clear();
        assertFalse(Toymail.session.isValid());
    }
}
