/*
 * Fulfils TokenStore on top of SecuredPreferences, writing values as given with no StringCipher
 * step, under the same key names EncryptedTokenStore uses. Construction either succeeds with a
 * preferences instance or fails with PreferencesException, after which no store exists.
 */
package com.calmemex.toymail.util.securedpreferences;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class SecureTokenStore implements TokenStore {

    private SecuredPreferences prefs;

    public SecureTokenStore(Context context) throws PreferencesException {
        try {
            prefs = SecuredPreferences.getInstance(context);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("SECURED_PREFERENCES", e.getMessage(), e);
            throw new PreferencesException(e.getMessage());
        }
    }

    @Override
    public void saveLoginToken(String token) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        prefs.editor().putString("key_login_token", token).apply();
    }

    @Override
    public void clearLoginToken() {
        prefs.editor().remove("key_login_token").apply();
    }

    @Override
    public String getLoginToken() {
        return prefs.getString("key_login_token", null);
    }

    @Override
    public void saveWifiPassword(String password) {
        prefs.editor().putString("key_wifi_pass", password).apply();
    }

    @Override
    public String getWifiPassword() {
        return prefs.getString("key_wifi_pass", null);
    }

    @Override
    public void saveFacebookToken(String token) {
        prefs.editor().putString("key_fb_token", token).apply();
    }

    @Override
    public void clearFacebookToken() {
        prefs.editor().remove("key_fb_token").apply();
    }

    @Override
    public String getFacebookToken() {
        return prefs.getString("key_fb_token", null);
    }

    @Override
    public boolean isUnavailable() {
        // Since a failing getInstance throws out of the constructor, this is true only if
        // getInstance returned null.
        return prefs == null;
    }
}
