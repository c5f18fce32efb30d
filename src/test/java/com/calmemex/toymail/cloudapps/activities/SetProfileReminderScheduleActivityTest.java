package com.calmemex.toymail.cloudapps.activities;

import com.calmemex.chat.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static com.calmemex.toymail.cloudapps.activities.SetProfileAppletScheduleActivityTest.pickTime;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SetProfileReminderScheduleActivityTest extends CloudAppsTest {

    @Test
    public void aWakeTimeReminderIsScheduledThenMoved() throws Exception {
        subscribe();
        AppletRemindersActivity wakeTime = openApplet(openCloudApps(),
                R.string.waketime_applet_toolbar_title, AppletRemindersActivity.class);

        // Scheduled at the kid's wake time, without picking another one.
        SetProfileReminderScheduleActivity schedule = openKid(wakeTime, R.string.applet_enable);
        assertEquals("Wake time: 7:00 AM", schedule.binding.scheduleSleepTime.getText().toString());
        schedule.binding.kidReminderSwitchApplet.reminderSwitch.performClick();
        save(schedule, R.string.applet_alert_schedule_update_waketim_message);
        JsonObject reminder = onlyReminder();
        assertEquals("cloud-remind-waketime", reminder.get("applet").getAsString());
        assertEquals("reminder-waketime-" + kidId, reminder.get("type").getAsString());
        assertEquals("daily", reminder.get("repeat").getAsString());
        assertEquals("7:00", clock(reminder));
        assertEquals("[\"" + reminder.get("_id").getAsString() + "\"]",
                serverKid(kidId).getAsJsonArray("cloudReminderApplets").toString());

        returnTo(wakeTime, schedule);
        schedule = openKid(wakeTime, R.string.applet_disable);
        schedule.binding.scheduleSleepTime.performClick();
        pickTime(6, 45);
        save(schedule, R.string.applet_alert_schedule_update_waketim_message);
        assertEquals("6:45", clock(onlyReminder()));
        assertEquals("6:45 AM", serverKid(kidId).get("wakeTime").getAsString());
    }

    @Test
    public void aWakeTimeReminderAfterTheBedTimeIsRefused() throws Exception {
        subscribe();
        SetProfileReminderScheduleActivity schedule = openKid(openApplet(openCloudApps(),
                R.string.waketime_applet_toolbar_title, AppletRemindersActivity.class), R.string.applet_enable);

        schedule.binding.scheduleSleepTime.performClick();
        pickTime(22, 0);
        assertEquals(schedule.getString(R.string.applet_alert_schedule_error_message_wake), dialogText(R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals("Wake time: 7:00 AM", schedule.binding.scheduleSleepTime.getText().toString());
        save(schedule, R.string.applet_alert_schedule_update_waketim_message);
        assertEquals("7:00", clock(onlyReminder()));
        assertEquals("7:00 AM", serverKid(kidId).get("wakeTime").getAsString());
    }

    private SetProfileReminderScheduleActivity openKid(AppletRemindersActivity applet, int label) {
        find(row(applet.binding.recyclerView, 0), applet.getString(label)).performClick();
        return next(applet, SetProfileReminderScheduleActivity.class);
    }

    /** Taps save, confirms the schedule change that the dialog tells of, and waits for the screen to close. */
    private static void save(SetProfileReminderScheduleActivity schedule, int message) {
        schedule.binding.button.performClick();
        assertEquals(schedule.getString(message), dialogText(R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        waitFor(schedule::isFinishing);
    }
}
