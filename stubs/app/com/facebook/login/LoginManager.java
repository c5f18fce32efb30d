/*
 * STAND-IN for com.facebook.login.LoginManager (Facebook Android SDK 4.x). Not the real SDK:
 * no Facebook screen is opened and nothing goes over the network.
 * logInWithReadPermissions returns at once and, later on the main looper, reports to the
 * callback last given to registerCallback:
 *   - onSuccess(LoginResult with the current AccessToken) when AccessToken.getCurrentAccessToken()
 *     is non-null at that moment (a test sets it with AccessToken.setCurrentAccessToken);
 *   - onCancel() otherwise.
 * Because the answer comes later, a caller that logs out right before logging in (as the login
 * screen does) can still be made to succeed by setting the token before the main looper runs.
 * logOut clears the current access token.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static final String TAG = "FacebookStandIn";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager,
            FacebookCallback<LoginResult> callback) {
        if (callbackManager == null) {
            throw new FacebookException("callbackManager is null");
        }
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target;
        synchronized (this) {
            target = callback;
        }
        final Set<String> requested = permissions == null
                ? Collections.<String>emptySet() : new HashSet<>(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    Log.w(TAG, "login finished with no callback registered");
                    return;
                }
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null) {
                    Log.i(TAG, "login: success with the current access token");
                    target.onSuccess(new LoginResult(token, requested, Collections.<String>emptySet()));
                } else {
                    Log.i(TAG, "login: cancelled (no current access token is set)");
                    target.onCancel();
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
