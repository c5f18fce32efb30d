/*
 * Builds and launches the app's invite messages through Android intents, each using the
 * invite_text string resource as its body. A plain-text share, a mailto email and an sms message
 * each open a system chooser, but only when resolveActivity finds an app that can handle the
 * intent. An analytics event is logged after the chooser starts, and if nothing resolves the call
 * does nothing at all. inviteByEmailOrSms picks email when an address is present and falls back to
 * SMS, while shareAppLink hands off to FacebookLogin instead.
 */
package com.calmemex.toymail.settings.myfriends;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.AnalyticsTracker;
import com.calmemex.toymail.util.download.FacebookLogin;

public class FriendInviteHelper {

    /**
     * Offers every app that accepts ACTION_SEND of text/plain; the "Invite Friend" event is
     * tracked only after the chooser has been started.
     */
    public static void shareInviteText(Activity activity){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        String invite = activity.getResources().getString(R.string.invite_text);
        sendIntent.putExtra(Intent.EXTRA_TEXT, invite);
        sendIntent.setType("text/plain");

        if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(sendIntent, "Invite Friend"));
            AnalyticsTracker.getInstance(activity).trackEvent("Invite Friend");
            return;
        }
    }

    /**
     * The mailto: data URI carries the recipient, so ACTION_SENDTO targets apps that handle that
     * scheme; subject and body travel as extras.
     */
    public static void sendInviteEmail(Activity activity, String email){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Invite to Example App");
        String inviteUrl = activity.getResources().getString(R.string.invite_text);
        emailIntent.setData(Uri.parse("mailto:"+email));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, inviteUrl);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(emailIntent, "Send Invite"));
            AnalyticsTracker.getInstance(activity).trackEvent("Send Invite");
            return;
        }
    }

    /**
     * A non-null, non-empty email wins, so a contact with both an email and a phone number gets an
     * email; the phone number is used only otherwise.
     */
    public static void inviteByEmailOrSms(Activity activity, String email, String phoneNumber) {
        if (email != null && !email.isEmpty()) {
            sendInviteEmail(activity, email);
        } else {

            Intent intent = new Intent(Intent.ACTION_SENDTO);

            intent.setData(Uri.parse("sms:"+phoneNumber));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Invite to Example App");
            // "sms_body" is the extra key SMS apps read for the prefilled message text, since
            // ACTION_SENDTO with an sms: URI carries no EXTRA_TEXT convention.
            intent.putExtra("sms_body", activity.getResources().getString(R.string.invite_text));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(Intent.createChooser(intent, "Send Invite"));
                AnalyticsTracker.getInstance(activity).trackEvent("Send Invite");
                return;
            }
        }

    }

    public static void shareAppLink(Activity activity, String post){
        FacebookLogin.shareLink(activity, "http://get.example/app", "");
    }
}
