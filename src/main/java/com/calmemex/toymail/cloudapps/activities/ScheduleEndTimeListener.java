/*
 * Passes the end time chosen in a TimePickerDialog on to
 * SetProfileAppletScheduleActivity.endTimeSet.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class ScheduleEndTimeListener implements TimePickerDialog.OnTimeSetListener {

    private final SetProfileAppletScheduleActivity activity;

    private ScheduleEndTimeListener(SetProfileAppletScheduleActivity activity) {
        this.activity = activity;
    }

    public static TimePickerDialog.OnTimeSetListener create(SetProfileAppletScheduleActivity activity) {
        return new ScheduleEndTimeListener(activity);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay uses the 24-hour range 0 to 23 whatever clock format the picker shows. For
        // example, 9 PM arrives as 21 with minute 0.
        activity.endTimeSet(view, hourOfDay, minute);
    }
}
