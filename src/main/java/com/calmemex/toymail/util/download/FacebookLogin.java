package com.calmemex.toymail.util.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.a.f;
import com.facebook.c.m;
import com.facebook.c.o;
import com.facebook.e;

import java.util.Arrays;
import java.util.List;

public class FacebookLogin {

    private static e callbackManager = null;
    /**
     * Default permissions. initialize(Context, List) replaces them for every later login.
     */
    private static List<String> permissions = Arrays.asList("email", "user_photos", "public_profile", "user_posts");


    public static void initialize(Context context){
        initialize(context, permissions);
    }

    /**
     * Must run before onActivityResult, which calls callbackManager and throws
     * NullPointerException while it is still null.
     */
    public static void initialize(Context context, List<String> permissions){
        FacebookSdk.sdkInitialize(context);
        f.a(context);
        FacebookLogin.callbackManager = e.a_2.a();
        FacebookLogin.permissions = permissions;
    }

    /**
     * Call this from the hosting Activity's onActivityResult.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.a(requestCode, resultCode, data);
    }

    public static void login(Activity activity, com.facebook.f<o> callback){
        m.a().a(callbackManager, callback);
        m.a().a(activity, permissions);
    }

    public static void logOut(){
        m.a().b();
    }

    public static boolean isLoggedIn(){
        return com.facebook.a_2.a() != null;
    }


    /**
     * Does nothing when the check below returns false.
     */
    public static void shareLink(Activity activity, String url, String title){
        if(com.facebook.d.c.a_2.d()){
            com.facebook.d.c.a_2.a(activity, new com.facebook.d.b.a_2.a_3()
                    .a(url).b(title).a());
        }
    }
}
