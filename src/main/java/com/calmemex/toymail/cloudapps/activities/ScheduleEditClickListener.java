/*
 * Sends edit clicks on the schedule screen to SetProfileAppletScheduleActivity.editClicked, with
 * the clicked view.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.view.View;

final class ScheduleEditClickListener implements View.OnClickListener {

    private final SetProfileAppletScheduleActivity activity;

    private ScheduleEditClickListener(SetProfileAppletScheduleActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static View.OnClickListener create(SetProfileAppletScheduleActivity activity) {
        return new ScheduleEditClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.editClicked(v);
    }
}
