/*
 * Static getters and setters for app flags and values, kept in the private SharedPreferences file
 * "app_preference". Every accessor goes through getPreferences, which opens the file on first use
 * from Toymail.appContext. Writes use apply, so a value can be read back at once while the disk
 * write finishes in the background. Missing keys fall back to per-key defaults: null or "" for
 * strings, false for most booleans, true for suggestions and automatic sending, and the first
 * SetupErrorState constant for the green-light state.
 */
package com.calmemex.toymail.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.settings.setuptoyerror.SetupErrorState;

public class AppPreferences {
    /**
     * Single handle shared by every accessor. It is set by init, or lazily on first access.
     */
    private static SharedPreferences preferences;

    /**
     * Opens the file lazily, so callers need not call init() first, but Toymail.appContext must be
     * set by then.
     */
    private static SharedPreferences getPreferences(){
        if(preferences == null){
            init();
        }
        return preferences;
    }

    /**
     * Replaces the cached handle each time it is called. It reads Toymail.appContext, so that must
     * be set already.
     */
    public static void init() {
        preferences = Toymail.appContext.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
    }

    /* WiFi SSID */

    private static final String KEY_WIFI_SSID = "key_wifi_ssid";

    public static void setWifiSsid(String wifiSsid) {
        getPreferences().edit().putString(KEY_WIFI_SSID, wifiSsid).apply();
    }

    public static String getWifiSsid() {
        // Returns null when no SSID has been stored.
        return getPreferences().getString(KEY_WIFI_SSID, null);
    }

    /* Since */

    private static final String KEY_SINCE = "key_since";

    public static void setSince(String since) {
        getPreferences().edit().putString(KEY_SINCE, since).apply();
    }

    public static String getSince() {
        return getPreferences().getString(KEY_SINCE, null);
    }

    /* Push Token */

    private static final String KEY_PUSH_TOKEN = "key_push_token";

    public static void setPushToken(String pushToken) {
        getPreferences().edit().putString(KEY_PUSH_TOKEN, pushToken).apply();
    }

    public static String getPushToken() {
        return getPreferences().getString(KEY_PUSH_TOKEN, null);
    }

    /* Help Seen */

    private static final String KEY_HELP_SEEN = "key_help_seen";

    /**
     * A one-way flag: nothing in this class sets it back to false.
     */
    public static void markHelpSeen() {
        getPreferences().edit().putBoolean(KEY_HELP_SEEN, true).apply();
    }

    public static boolean isHelpSeen() {
        return getPreferences().getBoolean(KEY_HELP_SEEN, false);
    }

    /* User Id */

    private static final String KEY_USER_ID = "key_user_id";

    public static void setUserId(String useId) {
        getPreferences().edit().putString(KEY_USER_ID, useId).apply();
    }

    public static String getUserId() {
        // Returns "" rather than null when nothing is stored, unlike the SSID, since and
        // push-token getters.
        return getPreferences().getString(KEY_USER_ID, "");
    }

    /* Username */

    private static final String KEY_USER_USERNAME = "key_user_username";

    public static void setUsername(String username) {
        getPreferences().edit().putString(KEY_USER_USERNAME, username).apply();
    }

    public static String getUsername() {
        return getPreferences().getString(KEY_USER_USERNAME, "");
    }

    /* First Message to Kid shown */

    private static final String KEY_FIRST_MSG_KID_SHOWN = "key_first_msg_kid_shown";

    /**
     * Unlike the mark methods, this flag can be set back to false.
     */
    public static void setFirstMsgKidShown(boolean bool) {
        getPreferences().edit().putBoolean(KEY_FIRST_MSG_KID_SHOWN, bool).apply();
    }

    public static boolean isFirstMsgKidShown() {
        return getPreferences().getBoolean(KEY_FIRST_MSG_KID_SHOWN, false);
    }

    /* Help History */

    private final static String KEY_HELP_HIST_SEEN = "key_help_hist_seen";

    public static void markHelpHistSeen() {
        getPreferences().edit().putBoolean(KEY_HELP_HIST_SEEN, true).apply();
    }

    public static boolean isHelpHistSeen() {
        return getPreferences().getBoolean(KEY_HELP_HIST_SEEN, false);
    }

    /* Suggestions */
    private final static String KEY_SUGGESTIONS_ENABLED = "key_suggestions_enabled";

    public static void setSuggestionsEnabled(boolean enabled){
        getPreferences().edit().putBoolean(KEY_SUGGESTIONS_ENABLED, enabled).apply();
    }

    public static boolean isSuggestionsEnabled(){
        // Defaults to true, so suggestions are on until something turns them off.
        return getPreferences().getBoolean(KEY_SUGGESTIONS_ENABLED, true);
    }

    /* Show Second BlinkUp Error */
    private final static String KEY_SHOW_SECOND_BLINKUP_ERROR = "key_show_second_blinkup_error";

    public static void setShowSecondBlinkupError(boolean enabled){
        getPreferences().edit().putBoolean(KEY_SHOW_SECOND_BLINKUP_ERROR, enabled).apply();
    }

    public static boolean isShowSecondBlinkupError(){
        return getPreferences().getBoolean(KEY_SHOW_SECOND_BLINKUP_ERROR, false);
    }

    /* Second BlinkUp green light */
    private final static String KEY_SHOW_SECOND_BLINKUP_GREEN_LIGHT = "key_show_second_blinkup_green_light";

    /**
     * Stores the enum's ordinal rather than its name. Reordering or inserting SetupErrorState
     * constants changes which state a saved number maps to.
     */
    public static void setSecondBlinkupGreenLight(SetupErrorState setupErrorState){
        getPreferences().edit().putInt(KEY_SHOW_SECOND_BLINKUP_GREEN_LIGHT, setupErrorState.ordinal()).apply();
    }

    public static SetupErrorState getSecondBlinkupGreenLight(){
        // Default 0 maps to the first constant of SetupErrorState.
        int i = getPreferences().getInt(KEY_SHOW_SECOND_BLINKUP_GREEN_LIGHT, 0);
        // An ordinal outside the enum's current range makes this array lookup throw
        // ArrayIndexOutOfBoundsException.
        return SetupErrorState.values()[i];
    }

    /* Send message automatically */
    private final static String KEY_SEND_MESSAGE_AUTO = "key_send_message_automatically";

    public static void setSendMessageAutomatically(boolean enabled){
        getPreferences().edit().putBoolean(KEY_SEND_MESSAGE_AUTO, enabled).apply();
    }

    public static boolean isSendMessageAutomatically(){
        // Defaults to true, so messages are sent automatically unless this is turned off.
        return getPreferences().getBoolean(KEY_SEND_MESSAGE_AUTO, true);
    }

    /* Agree with conditions */
    private final static String KEY_AGREE_CONDITIONS = "key_agree_conditions";

    public static void setAgreeConditions(boolean enabled){
        getPreferences().edit().putBoolean(KEY_AGREE_CONDITIONS, enabled).apply();
    }

    public static boolean isAgreeConditions(){
        // Defaults to false, so the conditions count as not accepted until this is set.
        return getPreferences().getBoolean(KEY_AGREE_CONDITIONS, false);
    }

    /* New user */
    private final static String KEY_NEW_USER = "key_new_user";

    public static void setNewUser(boolean enabled){
        getPreferences().edit().putBoolean(KEY_NEW_USER, enabled).apply();
    }

    public static boolean isNewUser(){
        // Defaults to false; nothing in this class sets it except setNewUser.
        return getPreferences().getBoolean(KEY_NEW_USER, false);
    }
}
