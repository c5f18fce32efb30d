/*
 * Sends confirm clicks from a schedule dialog to the activity's scheduleConfirmClicked method,
 * along with the clicked view.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.app.AlertDialog;
import android.view.View;

final class ScheduleConfirmClickListener implements View.OnClickListener {

    private final SetProfileAppletScheduleActivity activity;
    /**
     * Captured when the listener is made, so the activity learns which AlertDialog was confirmed
     * and can act on that dialog.
     */
    private final AlertDialog dialog;

    private ScheduleConfirmClickListener(SetProfileAppletScheduleActivity activity,
                                         AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(SetProfileAppletScheduleActivity activity,
                                              AlertDialog dialog) {
        // The constructor is private, so every instance is bound to one dialog through this
        // factory.
        return new ScheduleConfirmClickListener(activity, dialog);
    }

    @Override
    public void onClick(View v) {
        activity.scheduleConfirmClicked(dialog, v);
    }
}
