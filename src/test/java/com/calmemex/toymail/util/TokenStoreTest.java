package com.calmemex.toymail.util;

import android.content.Context;

import com.calmemex.toymail.Toymail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TokenStoreTest {

    @Test
    public void tokensAreStoredEncryptedAndCleared() {
        Toymail.accountStore.saveFacebookToken("fb-token");
        Toymail.accountStore.saveWifiPassword("wifi pass");
        assertEquals("fb-token", Toymail.accountStore.getFacebookToken());
        assertEquals("wifi pass", Toymail.accountStore.getWifiPassword());
        String raw = Toymail.appContext.getSharedPreferences("secured_preferences", Context.MODE_PRIVATE)
                .getString("key_fb_token", null);
        assertNotEquals("fb-token", raw);

        Toymail.accountStore.clearFacebookToken();
        assertNull(Toymail.accountStore.getFacebookToken());
    }
}
