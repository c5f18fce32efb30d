/*
 * Sends save clicks on the schedule screen to SetProfileAppletScheduleActivity.saveClicked, with
 * the clicked view.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.view.View;

final class ScheduleSaveClickListener implements View.OnClickListener {

    private final SetProfileAppletScheduleActivity activity;

    private ScheduleSaveClickListener(SetProfileAppletScheduleActivity activity) {
        this.activity = activity;
    }

    /**
     * This factory is the only way to build an instance, since the constructor is private.
     */
    public static View.OnClickListener create(SetProfileAppletScheduleActivity activity) {
        return new ScheduleSaveClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.saveClicked(v);
    }
}
