/*
 * Sends clicks on the schedule screen's add control to
 * SetProfileAppletScheduleActivity.addReminder, with the clicked view.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.view.View;

final class ScheduleClickListener implements View.OnClickListener {

    private final SetProfileAppletScheduleActivity activity;

    private ScheduleClickListener(SetProfileAppletScheduleActivity activity) {
        this.activity = activity;
    }

    /**
     * This is the only way to build an instance, because the constructor is private.
     */
    public static View.OnClickListener create(SetProfileAppletScheduleActivity activity) {
        return new ScheduleClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.addReminder(v);
    }
}
