/*
 * Sends clicks from the goodnight room reminders screen to the activity's addSoundReminderActivity
 * method, with the clicked view.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.view.View;

final class GoodnightRemindersClickListener implements View.OnClickListener {

    private final AppletGoodnightRoomRemindersActivity activity;

    private GoodnightRemindersClickListener(AppletGoodnightRoomRemindersActivity activity) {
        this.activity = activity;
    }

    /**
     * This factory is the only way to get an instance, since the constructor is private.
     */
    public static View.OnClickListener create(AppletGoodnightRoomRemindersActivity activity) {
        return new GoodnightRemindersClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.addSoundReminderActivity(v);
    }
}
