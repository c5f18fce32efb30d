package android.databinding;

/**
 * What the data-binding compiler generates for the app and the data-binding runtime 1.3.1 looks
 * up by this name: it maps each layout (by id, or by the tag on its root) to the binding class
 * that binds it. Bindings whose layout the app never inflates are left out.
 */
class DataBinderMapper {
    /** The app's minSdkVersion; from 14 on, bindings are stored in the view tag R.id.dataBinding. */
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch (layoutId) {
            case com.calmemex.chat.R.layout.activity_applet_profile_schedule:
                return com.calmemex.toymail.databinding.ActivityAppletProfileScheduleBinding.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.activity_applet_reminder_schedule:
                return com.calmemex.toymail.databinding.ActivityAppletReminderScheduleBinding.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.activity_applet_sound_reminder_schedule:
                return com.calmemex.toymail.databinding.ActivityAppletSoundReminderScheduleBinding.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.activity_basic_applet:
                return com.calmemex.toymail.databinding.ActivityBasicAppletBinding.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.activity_cloudapps:
                return com.calmemex.toymail.databinding.ActivityCloudappsBinding.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.activity_sound_reminder_applet:
                return com.calmemex.toymail.databinding.ActivitySoundReminderAppletBinding.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.activity_subscription:
                return com.calmemex.toymail.databinding.ActivitySubscriptionBinding.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.applet_default:
                return com.calmemex.toymail.databinding.AppletDefaultBinding.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.item_kid_download_applet:
                return com.calmemex.toymail.databinding.ItemKidDownloadAppletBinding.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.item_kid_enable_applet:
                return com.calmemex.toymail.databinding.ItemKidEnableAppletBinding.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.item_kid_picker_settings_applet:
                return com.calmemex.toymail.databinding.ItemKidPickerSettingsAppletBinding.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.item_kid_reminder_enable_applet:
                return com.calmemex.toymail.databinding.ItemKidReminderEnableAppletBinding.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.item_kid_reminder_switch_applet:
                return com.calmemex.toymail.databinding.ItemKidReminderSwitchApplet.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.item_kid_sound_reminder_switch_applet:
                return com.calmemex.toymail.databinding.ItemKidSoundReminderSwitchApplet.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.item_sound_record_reminder:
                return com.calmemex.toymail.databinding.ItemSoundRecordReminder.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.item_sound_reminder:
                return com.calmemex.toymail.databinding.ItemSoundReminder.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.item_sound_schedule:
                return com.calmemex.toymail.databinding.ItemSoundSchedule.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.item_subscription:
                return com.calmemex.toymail.databinding.ItemSubscription.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.item_subscription_center:
                return com.calmemex.toymail.databinding.ItemSubscriptionCenter.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.item_suggester_switch:
                return com.calmemex.toymail.databinding.ItemSuggesterSwitch.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.picker_applet_dialog_fragment:
                return com.calmemex.toymail.databinding.PickerAppletDialogFragment.bind(view, bindingComponent);
            case com.calmemex.chat.R.layout.picker_text_view:
                return com.calmemex.toymail.databinding.PickerTextViewBinding.bind(view, bindingComponent);
        }
        return null;
    }

    android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        // No layout of the app has a <merge> root, so none binds several root views.
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_applet_profile_schedule_0":
                return com.calmemex.chat.R.layout.activity_applet_profile_schedule;
            case "layout/activity_applet_reminder_schedule_0":
                return com.calmemex.chat.R.layout.activity_applet_reminder_schedule;
            case "layout/activity_applet_sound_reminder_schedule_0":
                return com.calmemex.chat.R.layout.activity_applet_sound_reminder_schedule;
            case "layout/activity_basic_applet_0":
                return com.calmemex.chat.R.layout.activity_basic_applet;
            case "layout/activity_cloudapps_0":
                return com.calmemex.chat.R.layout.activity_cloudapps;
            case "layout/activity_sound_reminder_applet_0":
                return com.calmemex.chat.R.layout.activity_sound_reminder_applet;
            case "layout/activity_subscription_0":
                return com.calmemex.chat.R.layout.activity_subscription;
            case "layout/applet_default_0":
                return com.calmemex.chat.R.layout.applet_default;
            case "layout/item_kid_download_applet_0":
                return com.calmemex.chat.R.layout.item_kid_download_applet;
            case "layout/item_kid_enable_applet_0":
                return com.calmemex.chat.R.layout.item_kid_enable_applet;
            case "layout/item_kid_picker_settings_applet_0":
                return com.calmemex.chat.R.layout.item_kid_picker_settings_applet;
            case "layout/item_kid_reminder_enable_applet_0":
                return com.calmemex.chat.R.layout.item_kid_reminder_enable_applet;
            case "layout/item_kid_reminder_switch_applet_0":
                return com.calmemex.chat.R.layout.item_kid_reminder_switch_applet;
            case "layout/item_kid_sound_reminder_switch_applet_0":
                return com.calmemex.chat.R.layout.item_kid_sound_reminder_switch_applet;
            case "layout/item_sound_record_reminder_0":
                return com.calmemex.chat.R.layout.item_sound_record_reminder;
            case "layout/item_sound_reminder_0":
                return com.calmemex.chat.R.layout.item_sound_reminder;
            case "layout/item_sound_schedule_0":
                return com.calmemex.chat.R.layout.item_sound_schedule;
            case "layout/item_subscription_0":
                return com.calmemex.chat.R.layout.item_subscription;
            case "layout/item_subscription_center_0":
                return com.calmemex.chat.R.layout.item_subscription_center;
            case "layout/item_suggester_switch_0":
                return com.calmemex.chat.R.layout.item_suggester_switch;
            case "layout/picker_applet_dialog_fragment_0":
                return com.calmemex.chat.R.layout.picker_applet_dialog_fragment;
            case "layout/picker_text_view_0":
                return com.calmemex.chat.R.layout.picker_text_view;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /** The property ids the bindings notify, by number (ids no binding uses are null). */
    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
            "_all", null, "volume", "selected", "subscribed", "kid", "presenter", "switchOn",
            "reminder", "title", "editing", "subtitle", "showIndicator", "enabled", null, "plan"};
    }
}
