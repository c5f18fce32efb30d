/*
 * Sends clicks on the sound reminders screen's add control to
 * AppletSoundRemindersActivity.addReminder, with the clicked view.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.view.View;

final class SoundRemindersClickListener implements View.OnClickListener {

    private final AppletSoundRemindersActivity activity;

    private SoundRemindersClickListener(AppletSoundRemindersActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so this factory is the only way to create an instance.
     */
    public static View.OnClickListener create(AppletSoundRemindersActivity activity) {
        return new SoundRemindersClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.addReminder(v);
    }
}
