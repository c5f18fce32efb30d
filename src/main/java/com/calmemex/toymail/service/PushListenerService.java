/*
 * Handles incoming GCM messages according to their "type" entry. New-message and friend-request
 * notices appear only while the main activity is not in the foreground, and a pickup notice is
 * always posted. A friend confirmation opens the review screen directly when the app is in front,
 * and through a notification otherwise. Messages of any other type go to CleverTap, but only when
 * they come from it and suggestions are enabled. Every message then ends with a local
 * "GetContactsService" broadcast.
 */
package com.calmemex.toymail.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.gcm.GcmListenerService;
import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.settings.myfriends.reviewrequest.ReviewFriendRequestActivity;
import com.calmemex.toymail.util.AppPreferences;

public class PushListenerService extends GcmListenerService {

    private static final String NOTIFICATION_CHANNEL_ID = "toymail";

    @Override
    public void onMessageReceived(String from, Bundle data) {

        String type = data.getString("type");

        if ("NEW_MESSAGE".equals(type)) {

            if (!ToymailActivity.isInForeground) {

                String title = getString(R.string.appName);
                String text = String.format(getString(R.string.notifNewMessage), data.getString("sender"));
                showNotification(title, text);
            }

        } else if ("NEW_FRIEND_REQUEST".equals(type)) {

            if (!ToymailActivity.isInForeground) {

                String title = getString(R.string.appName);
                String text = getString(R.string.notifFriendRequest);
                showNotification(title, text);
            }

        } else if("FRIEND_CONFIRMATION".equals(type)) {

            String friendId = data.getString("id");

            Intent intent = new Intent(this, ReviewFriendRequestActivity.class);
            intent.putExtra("paramFriendId", friendId);
            // Type 2 here, against 1 when NotificationsActivity opens the same screen after an
            // accept.
            intent.putExtra("paramRequestType", 2);

            if (ToymailActivity.isInForeground) {

                // Starting an activity from a service context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {

                PendingIntent pendingIntent = PendingIntent.getActivity(
                        this,
                        0,
                        intent,
                        PendingIntent.FLAG_ONE_SHOT
                );

                String title = getString(R.string.appName);
                String text = String.format(getString(R.string.notifFriendAccepted), data.getString("name"));

                postNotification(title, text + "", pendingIntent);
            }

        } else if ("TOY_PICKED_UP".equals(type)) {

            showNotification(
                    getResources().getString(R.string.appName),
                    String.format(getString(R.string.notifPickup), data.getString("name"))
            );
        } else if (CleverTapAPI.getNotificationInfo(data).fromCleverTap && AppPreferences.isSuggestionsEnabled()) {

            // Reached only for types not matched above, and only when CleverTap recognises the
            // payload and the user has suggestions enabled.
            CleverTapAPI.createNotification(getApplicationContext(), data);
        }

        // Sent for every message, including those that show nothing, so local listeners can
        // refresh.
        Intent localIntent = new Intent("GetContactsService");
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }

    /**
     * Tapping opens ToymailActivity; with CLEAR_TOP, an instance already in the task is brought up
     * and the activities above it are cleared.
     */
    private void showNotification(String title, String text) {

        Intent intent = new Intent(this, ToymailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT
        );

        postNotification(title, text, pendingIntent);
    }

    private void postNotification(String title, String text, PendingIntent pendingIntent) {

        // Every notification plays the device's default notification sound.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle((CharSequence) title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only on a channel; creating an existing one again
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, getString(R.string.notifChannelName), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Id 0 is used for every notification, so a new one replaces any that is still shown.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
