/*
 * Sends clicks on the sound reminder screen's select control to
 * SetSoundReminderActivity.onClickSelect, with the clicked view.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.view.View;

final class SoundReminderClickListener implements View.OnClickListener {

    private final SetSoundReminderActivity activity;

    private SoundReminderClickListener(SetSoundReminderActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so this factory is the only way to build an instance.
     */
    public static View.OnClickListener create(SetSoundReminderActivity activity) {
        return new SoundReminderClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onClickSelect(v);
    }
}
