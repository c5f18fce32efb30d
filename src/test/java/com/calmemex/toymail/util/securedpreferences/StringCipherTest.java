package com.calmemex.toymail.util.securedpreferences;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringCipherTest {

    @Test
    public void storedSecretReadsBackOnlyThroughTheCipher() {
        String stored = StringCipher.encrypt("wifi-pass-123");
        assertNotEquals("wifi-pass-123", stored);
        assertEquals("wifi-pass-123", StringCipher.decrypt(stored));
        assertNull(StringCipher.decrypt("not base64 DES"));
    }
}
