/*
 * Sends cancel clicks on the schedule screen to SetProfileAppletScheduleActivity.cancelClicked,
 * with the clicked view.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.view.View;

final class ScheduleCancelClickListener implements View.OnClickListener {

    private final SetProfileAppletScheduleActivity activity;

    private ScheduleCancelClickListener(SetProfileAppletScheduleActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so this factory is the only way to create an instance.
     */
    public static View.OnClickListener create(SetProfileAppletScheduleActivity activity) {
        return new ScheduleCancelClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.cancelClicked(v);
    }
}
