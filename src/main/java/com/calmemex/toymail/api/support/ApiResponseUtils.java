/*
 * Passes failed Retrofit calls to a ToymailApiCallback as a ToymailApiException, built either from
 * an HTTP response or from a throwable. For an HTTP failure it first runs a side effect and only
 * then the callback: a 401 clears the shared Toymail session, and any other status sends the error
 * body to analytics. hasApiResponseFailed decides whether a response belongs on this path.
 */
package com.calmemex.toymail.api.support;

import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.util.AnalyticsTracker;

import java.util.HashMap;

import retrofit2.Response;

class ApiResponseUtils {

    /**
     * The response must be non-null, because its headers and code are read after logoutIfNeeded.
     * The logout and analytics side effects happen even when the callback is null.
     */
    static void callFailure(ToymailApiCallback callback, Response response, String action) {
        // Try to log out if api response unauthorized
        logoutIfNeeded(response, action);

        ToymailApiException exception = new ToymailApiException(response.headers().get("x-error-code"), response.code());
        if (callback != null)
            callback.onApiFailure(exception);
    }

    /**
     * Safely call callback with exception caused by Throwable exception
     */
    static void callFailure(ToymailApiCallback callback, Throwable throwable) {
        ToymailApiException exception = new ToymailApiException(throwable);
        if (callback != null)
            callback.onApiFailure(exception);
    }

    /**
     * isSuccessful covers 2xx codes, so 304 Not Modified returns false here while 500 returns
     * true.
     */
    static boolean hasApiResponseFailed(Response response) {
        // do not treat 304 as failure
        return !response.isSuccessful() && !(response.code() == 304);
    }

    /**
     * A 401 resets the static session fields so later code sees a logged-out state. For any other
     * status, a failure to read the error body, including a null body, is caught and the event is
     * sent with an empty message. The event name carries the code, for example "Server Error 500".
     */
    private static void logoutIfNeeded(Response response, String action) {
        if (response != null && response.code() == 401) {
            // Unauthorized
            Toymail.sessionKey = null;
            Toymail.loggedIn = false;
            Toymail.session.clear();
        } else if(response != null) {
            String msg;
            try {
                msg = response.errorBody().string();
            } catch (Exception e) {
                msg = "";
            }
            HashMap<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("ver", Toymail.appVersion);
            eventAttributes.put("env", "prod");
            eventAttributes.put("url", action);
            eventAttributes.put("err", msg);
            AnalyticsTracker.getInstance(Toymail.appContext).trackEvent("Server Error " + response.code(), eventAttributes);
        }
    }
}
