/*
 * Contract for storing and reading the login token, Wi-Fi password and Facebook token;
 * isUnavailable reports missing backing storage.
 */
package com.calmemex.toymail.util.securedpreferences;

public interface TokenStore {

    void saveLoginToken(String token);
    void clearLoginToken();
    String getLoginToken();

    void saveWifiPassword(String password);
    String getWifiPassword();

    void saveFacebookToken(String token);
    void clearFacebookToken();
    String getFacebookToken();

    boolean isUnavailable();
}
