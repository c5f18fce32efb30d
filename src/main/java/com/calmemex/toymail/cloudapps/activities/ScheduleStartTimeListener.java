/*
 * Passes the start time chosen in a TimePickerDialog on to
 * SetProfileAppletScheduleActivity.startTimeSet.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class ScheduleStartTimeListener implements TimePickerDialog.OnTimeSetListener {

    private final SetProfileAppletScheduleActivity activity;

    private ScheduleStartTimeListener(SetProfileAppletScheduleActivity activity) {
        this.activity = activity;
    }

    public static TimePickerDialog.OnTimeSetListener create(SetProfileAppletScheduleActivity activity) {
        return new ScheduleStartTimeListener(activity);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay runs 0 to 23 no matter how the picker displays time. For example, 7:30 AM
        // arrives as hour 7 and minute 30.
        activity.startTimeSet(view, hourOfDay, minute);
    }
}
