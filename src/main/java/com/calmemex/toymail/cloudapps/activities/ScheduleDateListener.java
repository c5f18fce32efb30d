/*
 * Passes the date chosen in a DatePickerDialog on to SetProfileAppletScheduleActivity.onDateSet.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class ScheduleDateListener implements DatePickerDialog.OnDateSetListener {

    private final SetProfileAppletScheduleActivity activity;

    private ScheduleDateListener(SetProfileAppletScheduleActivity activity) {
        this.activity = activity;
    }

    public static DatePickerDialog.OnDateSetListener create(SetProfileAppletScheduleActivity activity) {
        return new ScheduleDateListener(activity);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker gives month zero-based, so January is 0 and December is 11. The values go on
        // unchanged, so any conversion is left to the activity.
        activity.onDateSet(view, year, month, dayOfMonth);
    }
}
