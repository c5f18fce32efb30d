package com.calmemex.toymail.cloudapps.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetProfileAppletScheduleActivityTest extends CloudAppsTest {

    @Test
    public void aKidsBirthdayIsSetAndTheBirthdayAppletEnabled() throws Exception {
        subscribe();
        AppletProfileScheduleActivity birthday = openApplet(openCloudApps(),
                R.string.birthday_applet_toolbar_title, AppletProfileScheduleActivity.class);
        SetProfileAppletScheduleActivity schedule = openKid(birthday, R.string.applet_enable);

        pickMarch14(schedule);
        schedule.binding.kidDownloadApplet.switchButton.performClick();
        schedule.binding.button.performClick();

        waitFor(schedule::isFinishing);
        SimpleDateFormat day = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("03-14-2015", day.format(iso.parse(serverKid(kidId).get("dob").getAsString())));
        assertEquals("[\"cloud-app-birthday\"]", serverKid(kidId).getAsJsonArray("cloudApps").toString());
        returnTo(birthday, schedule);
        assertTrue(find(row(birthday.binding.recyclerView, 0), birthday.getString(R.string.applet_disable)) != null);
    }

    @Test
    public void thePickedBirthdayIsKeptForAKidADayAheadOfThisDevice() {
        subscribe();
        SetProfileAppletScheduleActivity schedule = openKid(openApplet(openCloudApps(),
                R.string.birthday_applet_toolbar_title, AppletProfileScheduleActivity.class), R.string.applet_enable);
        Toymail.realm.beginTransaction();
        schedule.kid.setTimezone("Pacific/Kiritimati");
        Toymail.realm.commitTransaction();
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
        try {
            pickMarch14(schedule);
        } finally {
            TimeZone.setDefault(device);
        }
    }

    /** Picks 14 March 2015 as the birthday and checks the date shown. */
    private static void pickMarch14(SetProfileAppletScheduleActivity schedule) {
        schedule.binding.scheduleDate.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2015, 2, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("03-14-2015", schedule.binding.scheduleDate.getText().toString());
    }

    @Test
    public void bedBuddyGetsTheKidsWakeAndBedTimes() {
        subscribe();
        SetProfileAppletScheduleActivity schedule = openKid(openApplet(openCloudApps(),
                R.string.bed_buddy_applet_toolbar_title, AppletProfileScheduleActivity.class), R.string.applet_schedule);

        schedule.binding.scheduleWakeTime.performClick();
        pickTime(6, 30);
        schedule.binding.scheduleSleepTime.performClick();
        pickTime(21, 15);
        assertEquals("Wake time: 6:30 AM", schedule.binding.scheduleWakeTime.getText().toString());
        assertEquals("Bedtime: 9:15 PM", schedule.binding.scheduleSleepTime.getText().toString());
        schedule.binding.kidDownloadApplet.switchButton.performClick();
        schedule.binding.button.performClick();
        assertEquals(schedule.getString(R.string.applet_alert_schedule_update_bedbuddy_message), dialogText(R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();

        waitFor(schedule::isFinishing);
        assertEquals("6:30 AM", serverKid(kidId).get("wakeTime").getAsString());
        assertEquals("9:15 PM", serverKid(kidId).get("sleepTime").getAsString());
        assertEquals("[\"cloud-app-bedbuddy\"]", serverKid(kidId).getAsJsonArray("cloudApps").toString());
    }

    @Test
    public void aWakeTimeAfterTheBedTimeIsRefused() {
        subscribe();
        SetProfileAppletScheduleActivity schedule = openKid(openApplet(openCloudApps(),
                R.string.bed_buddy_applet_toolbar_title, AppletProfileScheduleActivity.class), R.string.applet_schedule);

        schedule.binding.scheduleWakeTime.performClick();
        pickTime(22, 0);
        assertEquals(schedule.getString(R.string.applet_alert_schedule_error_wake_message_bedbudy), dialogText(R.id.message));
        assertEquals("Wake time: 7:00 AM", schedule.binding.scheduleWakeTime.getText().toString());
    }

    /** Taps the kid's button (labelled label) on the applet's kid list. */
    private SetProfileAppletScheduleActivity openKid(AppletProfileScheduleActivity applet, int label) {
        find(row(applet.binding.recyclerView, 0), applet.getString(label)).performClick();
        return next(applet, SetProfileAppletScheduleActivity.class);
    }

    /** Sets the time on the shown time picker and confirms it. */
    static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
