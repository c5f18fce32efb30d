/*
 * Wraps the Facebook SDK for login, logout, login-state checks and link sharing through static
 * state. initialize must run before onActivityResult or login, because it creates the shared
 * callback manager they both use. The host activity then forwards its onActivityResult here so the
 * SDK can deliver the login result to the callback registered in login.
 */
package com.calmemex.toymail.util.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

public class FacebookLogin {

    private static CallbackManager callbackManager = null;
    private static List<String> permissions = Arrays.asList("email", "user_photos", "public_profile", "user_posts");


    public static void initialize(Context context){
        initialize(context, permissions);
    }

    /**
     * Replaces the static permission list, so a later login asks for these permissions instead of
     * the default four.
     */
    public static void initialize(Context context, List<String> permissions){
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(context);
        FacebookLogin.callbackManager = CallbackManager.Factory.create();
        FacebookLogin.permissions = permissions;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void login(Activity activity, FacebookCallback<LoginResult> callback){
        // Each login call registers its callback on the same shared manager before the login flow
        // starts.
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    public static void logOut(){
        LoginManager.getInstance().logOut();
    }

    public static boolean isLoggedIn(){
        return AccessToken.getCurrentAccessToken() != null;
    }


    public static void shareLink(Activity activity, String url, String title){
        // When the share dialog can't show link content, the call does nothing and gives the
        // caller no signal.
        if(ShareDialog.canShow(ShareLinkContent.class)){
            ShareDialog.show(activity, new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url)).setContentTitle(title).build());
        }
    }
}
