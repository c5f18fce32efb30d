/*
 * Shows a Kid's applet state in Android views: button label and colors, switch positions, and
 * subscription price labels. Most applets count as active when their name is in the kid's cloud
 * apps list. "kidatplay" instead follows the kid's notify-on-pickup flag. Reminder applets count
 * as active only when a matching Reminder row exists in Toymail.realm and its id is also listed in
 * the kid's cloud reminder applets. The button methods all share one style rule: active means
 * primary-colored text on the "disabled" drawable, and inactive means white text on the "enabled"
 * drawable.
 */
package com.calmemex.toymail.util;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Reminder;
import com.calmemex.toymail.model.util.RealmString;

public class AppletViewUtils {

    /**
     * The two outer branches style the button in the same way. They differ only in how they decide
     * that the applet is active: notify-on-pickup for "kidatplay", and membership in the cloud
     * apps list for every other applet.
     */
    public static void updateAppletButton(TextView appletButton, Kid kid, String applet){
        if(UiHelper.equalsNullSafe(applet, "kidatplay")){
            if(kid.isNotifyOnPickup()){
                setAppletButtonText(appletButton, applet, true);
                appletButton.setTextColor(
                        ContextCompat.getColor(appletButton.getContext(),
                                R.color.primary));
                appletButton.setBackground(
                        ContextCompat.getDrawable(appletButton.getContext(),
                                R.drawable.drawable_button_applet_disabled));
            } else {
                setAppletButtonText(appletButton, applet, false);
                appletButton.setTextColor(
                        ContextCompat.getColor(appletButton.getContext(),
                                R.color.white));
                appletButton.setBackground(
                        ContextCompat.getDrawable(appletButton.getContext(),
                                R.drawable.drawable_button_applet_enabled));
            }
        } else {
            if(hasCloudApp(kid, applet)){
                setAppletButtonText(appletButton, applet, true);
                appletButton.setTextColor(
                        ContextCompat.getColor(appletButton.getContext(),
                                R.color.primary));
                appletButton.setBackground(
                        ContextCompat.getDrawable(appletButton.getContext(),
                                R.drawable.drawable_button_applet_disabled));
            } else {
                setAppletButtonText(appletButton, applet, false);
                appletButton.setTextColor(
                        ContextCompat.getColor(appletButton.getContext(),
                                R.color.white));
                appletButton.setBackground(
                        ContextCompat.getDrawable(appletButton.getContext(),
                                R.drawable.drawable_button_applet_enabled));
            }
        }
    }

    /**
     * isEnabled means the applet is currently on, so the label offers to turn it off or stop it.
     * Applet names not listed here leave the text unchanged, and "kidtokid" always gets the same
     * label. A String switch throws NullPointerException on null, so applet must not be null.
     */
    private static void setAppletButtonText(TextView appletButton, String applet, boolean isEnabled){
        switch (applet){

            // Bedtime reminders and bed buddy offer "schedule" when off, rather than "enable".
            case "cloud-remind-bedtime":
                if(isEnabled){
                    appletButton.setText(appletButton.getResources().getString(R.string.applet_disable));
                } else {
                    appletButton.setText(appletButton.getResources().getString(R.string.applet_schedule));
                }
                break;

            case "cloud-app-findmytalkie":
            case "cloud-app-hideandseek":
            case "kidatplay":
                if(isEnabled){
                    appletButton.setText(appletButton.getResources().getString(R.string.applet_stop));
                } else {
                    appletButton.setText(appletButton.getResources().getString(R.string.applet_start));
                }
                break;

            case "cloud-app-bedbuddy":
                if(isEnabled){
                    appletButton.setText(appletButton.getResources().getString(R.string.applet_disable));
                } else {
                    appletButton.setText(appletButton.getResources().getString(R.string.applet_schedule));
                }
                break;

            case "kidtokid":
                appletButton.setText(appletButton.getResources().getString(R.string.btn_text_applet_kid_2_kid));
                break;

            case "cloud-app-birthday":
            case "cloud-app-nightyall":
            case "cloud-app-mornin":
            case "cloud-app-rewards":
            case "cloud-app-numbers":
            case "cloud-app-words":
            case "cloud-app-jokes":
            case "cloud-app-songs":
            case "cloud-remind-waketime":
                if(isEnabled){
                    appletButton.setText(appletButton.getResources().getString(R.string.applet_disable));
                } else {
                    appletButton.setText(appletButton.getResources().getString(R.string.applet_enable));
                }
                break;

            default:
                break;
        }
    }

    /**
     * The applet name itself is passed to UiHelper.loadAvatar as the image source. The dimension
     * is truncated to whole pixels by the int cast.
     */
    public static void loadAppletIcon(ImageView imageView, String applet){
        UiHelper.loadAvatar(imageView.getContext(), applet,
                (int) imageView.getResources().getDimension(R.dimen.kid_profile_picture_applet), imageView);
    }

    /**
     * Linear scan that compares each RealmString's toString with the applet name. A null cloud
     * apps list means the applet is not present.
     */
    public static boolean hasCloudApp(Kid kid, String applet){
        if(kid.getCloudApps() != null){
            for(RealmString cloudApp: kid.getCloudApps()){
                if(UiHelper.equalsNullSafe(applet, cloudApp.toString())){
                    return true;
                }
            }
        }
        return false;
    }

    public static void setCloudAppSwitch(SwitchCompat mySwitch, Kid kid, String applet){
        // Calls equals on applet directly, so applet must not be null here, unlike in hasCloudApp.
        if(applet.equals("kidatplay")){
            mySwitch.setChecked(kid.isNotifyOnPickup());
        } else {
            if(kid.getCloudApps() != null){
                // Same test as hasCloudApp. It returns on the first match, so the false below is
                // reached only when no entry matches.
                for(RealmString cloudApp: kid.getCloudApps()){
                    if(UiHelper.equalsNullSafe(cloudApp.toString(), applet)){
                        mySwitch.setChecked(true);
                        return;
                    }
                }
            }
            mySwitch.setChecked(false);
        }
    }

    public static void setCloudReminderSwitch(SwitchCompat mySwitch, Kid kid, String applet){
        mySwitch.setChecked(hasCloudReminder(kid, applet));
    }

    /**
     * Uses the same styling rule as updateAppletButton, but the active state comes from
     * hasCloudReminder.
     */
    public static void updateReminderButton(TextView appletButton, Kid kid, String applet) {

        if(hasCloudReminder(kid, applet)){
            setAppletButtonText(appletButton, applet,true);
            appletButton.setTextColor(
                    ContextCompat.getColor(appletButton.getContext(),
                            R.color.primary));
            appletButton.setBackground(
                    ContextCompat.getDrawable(appletButton.getContext(),
                            R.drawable.drawable_button_applet_disabled));
        } else {
            setAppletButtonText(appletButton, applet, false);
            appletButton.setTextColor(
                    ContextCompat.getColor(appletButton.getContext(),
                            R.color.white));
            appletButton.setBackground(
                    ContextCompat.getDrawable(appletButton.getContext(),
                            R.drawable.drawable_button_applet_enabled));
        }

    }

    /**
     * Finds the first Reminder with this applet and type equal to the prefix plus the kid id. For
     * example, applet "cloud-remind-bedtime" and kid id "k1" look up type "reminder-bedtime-k1".
     * It is true only if that reminder's id is also in the kid's cloud reminder applets. For
     * applets without a prefix, the type is the bare kid id.
     */
    private static boolean hasCloudReminder(Kid kid, String applet){
        Reminder reminder = Toymail.realm.where(Reminder.class)
                    .equalTo("applet", applet)
                    .equalTo("type", reminderTypePrefix(applet) + kid.getId())
                    .findFirst();
        if(reminder != null) {
            // The kid's reminder list is iterated without a null check, so it must be non-null
            // whenever a matching reminder exists.
            for (RealmString appletReminder : kid.getCloudReminderApplets()) {
                if (UiHelper.equalsNullSafe(appletReminder.toString(), reminder.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setReminderSwitchByType(SwitchCompat mySwitch, Kid kid, String applet, String type){
        mySwitch.setChecked(hasReminderOfType(kid, applet, type));
    }

    /**
     * Like hasCloudReminder, but the caller supplies the exact type. Only the first matching
     * Reminder is checked against the kid's list.
     */
    private static boolean hasReminderOfType(Kid kid, String applet, String type){
        Reminder reminder = Toymail.realm.where(Reminder.class)
                .equalTo("applet", applet)
                .equalTo("type", type)
                .findFirst();
        if(reminder != null) {
            for (RealmString appletReminder : kid.getCloudReminderApplets()) {
                if (UiHelper.equalsNullSafe(appletReminder.toString(), reminder.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the waketime and bedtime applets have a prefix. Every other applet gets "", which makes
     * the reminder type the bare kid id.
     */
    public static String reminderTypePrefix(String applet){
        String prefix = "";
        switch (applet){
            case "cloud-remind-waketime":
                prefix = "reminder-waketime-";
                break;
            case "cloud-remind-bedtime":
                prefix = "reminder-bedtime-";
                break;
            default:
                break;
        }
        return prefix;
    }

    /**
     * Only the exact annual SKU id uses the annual price format, and every other SKU is shown as
     * monthly. A null subscription leaves the text as it was.
     */
    public static void setSubscriptionPrice(TextView tvSubscriptionPrice, SkuDetails subscription) {
        if(subscription != null){
            if(subscription.getSku().equals("com.calmemex.chat.subscription.annual")){
                tvSubscriptionPrice.setText(tvSubscriptionPrice.getResources()
                        .getString(R.string.annual_value, subscription.getPrice()));
            } else {
                tvSubscriptionPrice.setText(tvSubscriptionPrice.getResources()
                        .getString(R.string.monthly_value, subscription.getPrice()));
            }
        }
    }

    public static void setSubscriptionPeriodTitle(TextView tvSubscriptionPrice, SkuDetails subscription) {
        if(subscription != null){
            // Chosen by the ISO-8601 period: "P1M" (one month) gets the monthly title and any
            // other period the annual one. The price label is chosen by SKU id instead.
            if(subscription.getSubscriptionPeriod().equals("P1M")){
                tvSubscriptionPrice.setText(tvSubscriptionPrice.getResources()
                        .getString(R.string.subscription_monthly_title));
            } else {
                tvSubscriptionPrice.setText(tvSubscriptionPrice.getResources()
                        .getString(R.string.subscription_annual_title));
            }
        }
    }
}
