/*
 * Sends clicks on the sound reminder's day controls to SetSoundReminderActivity.toggleSelectedDay.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.view.View;

final class SoundReminderToggleListener implements View.OnClickListener {

    private final SetSoundReminderActivity activity;

    private SoundReminderToggleListener(SetSoundReminderActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SetSoundReminderActivity activity) {
        return new SoundReminderToggleListener(activity);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed on, so one listener instance can serve several day buttons
        // and the activity tells them apart by the view.
        activity.toggleSelectedDay(v);
    }
}
