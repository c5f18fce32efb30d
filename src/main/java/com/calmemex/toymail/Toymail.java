package com.calmemex.toymail;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calmemex.chat.R;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.model.User;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.securedpreferences.EncryptedTokenStore;
import com.calmemex.toymail.util.securedpreferences.PreferencesException;
import com.calmemex.toymail.util.securedpreferences.SecureTokenStore;
import com.calmemex.toymail.util.securedpreferences.TokenStore;
import com.segment.analytics.Analytics;
import com.segment.analytics.ConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;

import io.branch.referral.Branch;
import io.realm.Realm;

/**
 * The Application: sets up the store, the preferences, the token store and the API client, and
 * holds the signed-in state that the screens share.
 */
public class Toymail extends Application {

    /** Setting for the API server's base URL; the default is the production server. */
    public static final String API_URL_SETTING = "toymail.api.url";
    /** Setting for the analytics services' base URL; unset, they use their own hosts. */
    public static final String ANALYTICS_URL_SETTING = "toymail.analytics.url";

    public static Context appContext;
    public static Realm realm;
    public static TokenStore accountStore;
    public static Session session;
    public static String appVersion;
    public static int versionCode;

    public static String sessionKey;
    public static boolean loggedIn;
    public static String facebookToken;
    public static User currentUser;
    public static User currentKid;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }

        Realm.init(this);
        realm = Realm.getDefaultInstance();
        AppPreferences.init();
        try {
            accountStore = new SecureTokenStore(this);
        } catch (PreferencesException e) {
            accountStore = new EncryptedTokenStore();
        }
        session = new Session();
        sessionKey = accountStore.getLoginToken();
        loggedIn = sessionKey != null;
        facebookToken = accountStore.getFacebookToken();
        currentUser = realm.where(User.class).equalTo("id", AppPreferences.getUserId()).findFirst();

        setUpAnalytics(System.getProperty(ANALYTICS_URL_SETTING));
        ToymailApi2.initService(System.getProperty(API_URL_SETTING, "https://api.service.example"));
    }

    private void setUpAnalytics(final String analyticsUrl) {
        Analytics.Builder builder = new Analytics.Builder(this, getString(R.string.segment_write_key));
        if (analyticsUrl != null) {
            Branch.setAPIUrl(analyticsUrl + "/");
            builder.connectionFactory(new ConnectionFactory() {
                @Override
                protected HttpURLConnection openConnection(String url) throws IOException {
                    return super.openConnection(url.replaceFirst("^https://[^/]+", analyticsUrl));
                }
            });
        }
        Analytics.setSingletonInstance(builder.build());
        Branch.getAutoInstance(this);
    }

    /**
     * The signed-in session, kept as the login token of the token store so that it outlives the
     * process.
     */
    public static class Session {

        public void setSessionKey(String sessionKey) {
            accountStore.saveLoginToken(sessionKey);
        }

        public void clear() {
            accountStore.clearLoginToken();
        }

        public boolean isValid() {
            return accountStore.getLoginToken() != null;
        }

        public String getEmail() {
            return currentUser != null && currentUser.isValid() ? currentUser.getEmail() : null;
        }
    }
}
