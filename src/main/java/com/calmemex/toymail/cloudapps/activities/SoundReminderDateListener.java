/*
 * Passes the date chosen in a DatePickerDialog on to SetSoundReminderActivity.onDateSet.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class SoundReminderDateListener implements DatePickerDialog.OnDateSetListener {

    private final SetSoundReminderActivity activity;

    private SoundReminderDateListener(SetSoundReminderActivity activity) {
        this.activity = activity;
    }

    public static DatePickerDialog.OnDateSetListener create(SetSoundReminderActivity activity) {
        return new SoundReminderDateListener(activity);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month comes from the picker zero-based, so March arrives as 2. It is passed through
        // unchanged, so any adjustment is left to the activity.
        activity.onDateSet(view, year, month, dayOfMonth);
    }
}
