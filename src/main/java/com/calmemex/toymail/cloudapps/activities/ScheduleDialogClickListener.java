/*
 * Passes clicks on the schedule dialog's date/time control to a static method of
 * SetProfileAppletScheduleActivity, together with the dialog.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.app.AlertDialog;
import android.view.View;

final class ScheduleDialogClickListener implements View.OnClickListener {

    /**
     * Only the dialog is held, because the static handler needs no activity instance.
     */
    private final AlertDialog dialog;

    private ScheduleDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(AlertDialog dialog) {
        return new ScheduleDialogClickListener(dialog);
    }

    @Override
    public void onClick(View v) {
        SetProfileAppletScheduleActivity.selectDateTimeClicked(dialog, v);
    }
}
