/*
 * STAND-IN for com.clevertap.android.sdk.CleverTapAPI, old (2.x/3.x) API with the public fields
 * profile / event / data. No version of the CleverTap Android SDK is served by Maven Central,
 * so this small replacement is used instead. Not the real SDK: it talks to no server.
 * - getInstance(Context): one in-memory instance per process; never throws the declared
 *   exceptions (it needs neither account meta-data nor permissions).
 * - profile.push / event.push / data.pushGcmRegistrationId: kept in memory and logged (tag "CleverTap").
 * - getNotificationInfo(Bundle): fromCleverTap is true when the bundle has the key "wzrk_pn".
 * - createNotification(Context, Bundle): posts one plain notification (title "nt", text "nm" from
 *   the bundle) for a CleverTap bundle, nothing else.
 */
package com.clevertap.android.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.concurrent.atomic.AtomicInteger;

public final class CleverTapAPI {

    static final String TAG = "CleverTap";

    /** Marker key that makes a push bundle count as a CleverTap push in this stand-in. */
    static final String MARKER_KEY = "wzrk_pn";
    static final String TITLE_KEY = "nt";
    static final String MESSAGE_KEY = "nm";
    private static final String CHANNEL_ID = "clevertap_standin";
    private static final AtomicInteger NEXT_NOTIFICATION_ID = new AtomicInteger(0x4354);

    private static CleverTapAPI instance;

    public final ProfileHandler profile = new ProfileHandler();
    public final EventHandler event = new EventHandler();
    public final DataHandler data = new DataHandler();

    private CleverTapAPI() {
    }

    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    public static NotificationInfo getNotificationInfo(Bundle extras) {
        return new NotificationInfo(extras != null && extras.containsKey(MARKER_KEY));
    }

    /** Posts a plain notification for a CleverTap push bundle; other bundles are ignored. */
    @SuppressWarnings("deprecation") // Notification.Builder(Context) before API 26
    public static void createNotification(Context context, Bundle extras) {
        if (context == null || !getNotificationInfo(extras).fromCleverTap) {
            return;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        ApplicationInfo appInfo = context.getApplicationInfo();
        CharSequence title = extras.getString(TITLE_KEY);
        if (TextUtils.isEmpty(title)) {
            title = appInfo.loadLabel(context.getPackageManager());
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(appInfo.icon != 0 ? appInfo.icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(extras.getString(MESSAGE_KEY))
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags));
        }
        manager.notify(NEXT_NOTIFICATION_ID.getAndIncrement(), builder.build());
        Log.i(TAG, "notification posted: " + title);
    }
}
