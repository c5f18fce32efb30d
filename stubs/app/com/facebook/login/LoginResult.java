/*
 * STAND-IN for com.facebook.login.LoginResult (Facebook Android SDK 4.x). Not the real SDK.
 * Constructor shaped like the real one; only getAccessToken is read by the app.
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions,
            Set<String> recentlyDeniedPermissions) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
