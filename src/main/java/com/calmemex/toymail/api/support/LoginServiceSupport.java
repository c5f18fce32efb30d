/*
 * Turns a successful login response into app state and returns a status that callers compare
 * against AccountStatus. The session key and user id are written to the shared Toymail state only
 * when the account status is OK. For every ok response the user is identified to analytics and
 * Crashlytics and the push token is registered.
 */
package com.calmemex.toymail.api.support;

import com.crashlytics.android.Crashlytics;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.util.AnalyticsTracker;
import com.calmemex.toymail.util.AppPreferences;

import java.util.HashMap;

public class LoginServiceSupport {

    /**
     * Signup error codes as string constants; compare them with equals, not ==.
     */
    public static class SIGNUP_ERROR {
        public static final String INVALID_PASSWORD = "invalid-password";
        public static final String INVALID_EMAIL = "invalid-email";
        public static final String MISSING_PARAMS = "missing-params";
        public static final String EMAIL_EXISTS = "email-already-exists";
        public static final String NAME_EXISTS = "name-already-exists";
    }

    /**
     * Account status codes. saveSession returns NEW_USER in place of OK when the response marks
     * the user as new.
     */
    public static class AccountStatus {
        public static final int OK = 0;
        public static final int PENDING_CONSENT = 2;
        public static final int ADMIN_BLOCKED = 4;
        public static final int NEW_USER = 8;
    }

    /**
     * Returns -1 when ok is false. Otherwise it returns blockedStatus, with one exception: OK
     * combined with newUser becomes 8. For example, with blockedStatus 0 and newUser true it
     * stores the session and returns 8. With blockedStatus 2 it returns 2 and stores no session,
     * yet analytics, Crashlytics and push registration still run. loginResponse must be non-null.
     */
    public static int saveSession(Responses.LoginResponse loginResponse) {
        int status = -1;
        if (loginResponse.ok) {
            AppPreferences.setUsername(loginResponse.username);
            status = loginResponse.blockedStatus;
            String userId             = loginResponse.userId;
            String username           = loginResponse.username;
            String email              = loginResponse.email;

            // The session is only stored when the account status is OK.
            // With any other status the user is not logged in to the app.
            if (status == AccountStatus.OK) {
                Toymail.sessionKey = loginResponse.sessionKey;
                Toymail.loggedIn = true;
                Toymail.session.setSessionKey(Toymail.sessionKey);
                AppPreferences.setUserId(userId);

                if (loginResponse.newUser) {
                    status = AccountStatus.NEW_USER;
                }
            }

            HashMap<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("ver", Toymail.appVersion);
            eventAttributes.put("env", "prod");

            // The username may be null and so need to be careful when
            // passing it to an analytics event call.
            if (username == null) {
                AnalyticsTracker.getInstance(Toymail.appContext).identifyUser("", userId, email);
            } else {
                AnalyticsTracker.getInstance(Toymail.appContext).identifyUser(username, userId, email);
            }
            AnalyticsTracker.getInstance(Toymail.appContext).trackEvent("Android Login", eventAttributes);

            // Identify the user in Crashlytics.
            Crashlytics.setUserIdentifier(userId);
            Crashlytics.setUserEmail(email);
            // Unlike the analytics call above, which substitutes an empty string, Crashlytics is
            // given no username at all when it is null.
            if (username != null) {
                Crashlytics.setUserName(username);
            }
            // This runs for every ok response, even when the status is not OK and no session key
            // was stored.
            ToymailApi2.registerPushToken();
        }

        return status;
    }
}
