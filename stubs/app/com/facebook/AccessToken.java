/*
 * STAND-IN for com.facebook.AccessToken (Facebook Android SDK 4.x). Not the real SDK: no token
 * is ever obtained from Facebook or stored on disk. The "current" token lives in memory only.
 * A test (or a run) signs a user in by calling the public API the real SDK also has:
 *   AccessToken.setCurrentAccessToken(new AccessToken(token, appId, userId, null, null,
 *           AccessTokenSource.TEST_USER, null, null));
 * after which LoginManager.logInWithReadPermissions reports onSuccess with that token.
 */
package com.facebook;

import java.util.Collection;
import java.util.Date;

public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;

    /**
     * Same parameters as the real constructor. token, applicationId and userId must be non-empty;
     * permissions, source and dates are accepted and not used by the stand-in (no expiry).
     */
    public AccessToken(String accessToken, String applicationId, String userId,
            Collection<String> permissions, Collection<String> declinedPermissions,
            AccessTokenSource accessTokenSource, Date expirationTime, Date lastRefreshTime) {
        this.token = requireNonEmpty(accessToken, "accessToken");
        this.applicationId = requireNonEmpty(applicationId, "applicationId");
        this.userId = requireNonEmpty(userId, "userId");
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** null signs out (LoginManager.logOut does that). */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    private static String requireNonEmpty(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be null or empty");
        }
        return value;
    }
}
