/*
 * Converts strings to and from Base64 text using DES with a key derived from a constant, so
 * anything encrypt produces can be read back by decrypt. Both methods return null instead of
 * throwing, whether on null input or on any cryptographic or encoding failure.
 */
package com.calmemex.toymail.util.securedpreferences;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StringCipher {

    public static String encrypt(String strClearText) {
        String strData = null;

        if (strClearText != null) {
            try {
                // DES key built from a fixed string
                DESKeySpec keySpec = new DESKeySpec("RSA/ECB/PKCS1Padding".getBytes("UTF8"));
                // DESKeySpec takes the first eight bytes of the array as key material, and the
                // factory turns them into a DES SecretKey.
                SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                // Clear text becomes bytes in the platform default charset, and the ciphertext is
                // Base64-encoded with DEFAULT flags, which may insert line breaks that
                // Base64.decode in decrypt accepts.
                strData = Base64.encodeToString(cipher.doFinal(strClearText.getBytes()), Base64.DEFAULT);
            } catch (Exception e) {
                // failures leave the result null
            }
        }
        return strData;
    }

    public static String decrypt(String strEncrypted)  {
        String strData = null;

        if (strEncrypted != null) {
            try {
                DESKeySpec keySpec = new DESKeySpec("RSA/ECB/PKCS1Padding".getBytes("UTF8"));
                SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.DECRYPT_MODE, key);
                byte[] encrypted = Base64.decode(strEncrypted, Base64.DEFAULT);
                // A wrong key, damaged Base64 or bad padding throws here and is swallowed below,
                // giving null.
                byte[] plainTextPwdBytes = (cipher.doFinal(encrypted));

                strData = new String(plainTextPwdBytes);
            } catch (Exception e) {
                // failures leave the result null
            }
        }
        return strData;
    }
}
