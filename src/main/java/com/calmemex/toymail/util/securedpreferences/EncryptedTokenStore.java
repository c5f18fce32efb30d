/*
 * Keeps three secrets (login token, Wi-Fi password, Facebook token) in a private SharedPreferences
 * file, passing each through StringCipher on the way in and out. Every save encrypts and then
 * writes with apply(), every read decrypts, and each clear removes the key.
 */
package com.calmemex.toymail.util.securedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.calmemex.toymail.Toymail;

public class EncryptedTokenStore implements TokenStore {

    private SharedPreferences preferences;

    /**
     * The preferences handle is fetched once here from the application context and shared by every
     * method, so the store needs no Context of its own.
     */
    public EncryptedTokenStore() {
        preferences = Toymail.appContext.getSharedPreferences("app_secured_preference", Context.MODE_PRIVATE);
    }

    @Override
    public void saveLoginToken(String token) {
        // If encryption fails or token is null, StringCipher.encrypt returns null, and putString
        // with a null value acts as a removal, so the key ends up absent.
        preferences.edit().putString("key_login_token", StringCipher.encrypt(token)).apply();
    }

    @Override
    public void clearLoginToken() {
        preferences.edit().remove("key_login_token").apply();
    }

    @Override
    public String getLoginToken() {
        String token = preferences.getString("key_login_token", null);
        // Null comes back both when nothing was stored and when the stored text can't be
        // decrypted.
        return token != null ? StringCipher.decrypt(token) : null;
    }

    @Override
    public void saveWifiPassword(String password) {
        preferences.edit().putString("key_wifi_pass", StringCipher.encrypt(password)).apply();
    }

    @Override
    public String getWifiPassword() {
        String encr = preferences.getString("key_wifi_pass", null);
        return encr != null ? StringCipher.decrypt(encr) : null;
    }

    @Override
    public void saveFacebookToken(String token) {
        preferences.edit().putString("key_fb_token", StringCipher.encrypt(token)).apply();
    }

    @Override
    public void clearFacebookToken() {
        preferences.edit().remove("key_fb_token").apply();
    }

    @Override
    public String getFacebookToken() {
        String token = preferences.getString("key_fb_token", null);
        return token != null ? StringCipher.decrypt(token) : null;
    }

    @Override
    public boolean isUnavailable() {
        // True only if no preferences handle was obtained in the constructor.
        return preferences == null;
    }

}
