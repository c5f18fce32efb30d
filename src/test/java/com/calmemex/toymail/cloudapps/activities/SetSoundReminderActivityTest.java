package com.calmemex.toymail.cloudapps.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.calmemex.toymail.cloudapps.activities.AppletSoundRemindersActivityTest.pick;
import static com.calmemex.toymail.cloudapps.activities.SetProfileAppletScheduleActivityTest.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetSoundReminderActivityTest extends CloudAppsTest {

    @Test
    public void aSoundReminderIsCreatedForTheChosenKidThenEditedAndDeleted() throws Exception {
        subscribe();
        String bo = createKid("Bo", "abe");
        AppletSoundRemindersActivity kidCal = openApplet(openCloudApps(),
                R.string.kidcal_applet_toolbar_title, AppletSoundRemindersActivity.class);

        // Created for Ann only, weekly.
        SetSoundReminderActivity schedule = schedule(kidCal);
        assertEquals("School", schedule.binding.scheduleName.getText().toString());
        kidSwitch(schedule, "Ann").performClick();
        schedule.binding.scheduleRepeat.performClick();
        AlertDialog repeat = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(repeat).clickOnItem(2);
        repeat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Weekly", schedule.binding.scheduleRepeat.getText().toString());
        schedule.binding.button.performClick();
        waitFor(schedule::isFinishing);
        JsonObject reminder = onlyReminder();
        String id = reminder.get("_id").getAsString();
        assertEquals("reminder-school", reminder.get("type").getAsString());
        assertEquals("weekly", reminder.get("repeat").getAsString());
        assertEquals("[\"" + id + "\"]", serverKid(kidId).getAsJsonArray("cloudReminderApplets").toString());
        assertEquals(0, serverKid(bo).getAsJsonArray("cloudReminderApplets").size());

        // Listed on KidCal, then edited: moved to 8:30 AM, Bo added and Ann removed.
        kidCal = back(kidCal, schedule);
        RecyclerView listed = kidCal.findViewById(R.id.recycler_view);
        assertTrue(child(row(listed, 0), TextView.class).getText().toString().endsWith(" - School"));
        schedule = schedule(kidCal);
        assertEquals(View.VISIBLE, schedule.binding.deleteText.getVisibility());
        assertTrue(kidSwitch(schedule, "Ann").isChecked());
        schedule.binding.scheduleSleepTime.performClick();
        pickTime(8, 30);
        kidSwitch(schedule, "Bo").performClick();
        kidSwitch(schedule, "Ann").performClick();
        schedule.binding.button.performClick();
        waitFor(() -> serverKid(bo).getAsJsonArray("cloudReminderApplets").size() == 1
                && serverKid(kidId).getAsJsonArray("cloudReminderApplets").size() == 0);
        reminder = onlyReminder();
        assertEquals("8:30", clock(reminder));
        assertEquals("reminder-school", reminder.get("type").getAsString());
        assertEquals("[\"" + id + "\"]", serverKid(bo).getAsJsonArray("cloudReminderApplets").toString());

        // Deleted, from a schedule that shows the kids as saved.
        kidCal = back(kidCal, schedule);
        schedule = schedule(kidCal);
        assertFalse(kidSwitch(schedule, "Ann").isChecked());
        assertTrue(kidSwitch(schedule, "Bo").isChecked());
        schedule.binding.deleteText.performClick();
        waitFor(schedule::isFinishing);
        assertEquals("Reminder was deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverGet("/v2/reminders").getAsJsonArray("reminders").size());
        assertEquals(0, serverKid(bo).getAsJsonArray("cloudReminderApplets").size());
    }

    /** Picks the school sound on KidCal and opens its schedule. */
    private SetSoundReminderActivity schedule(AppletSoundRemindersActivity kidCal) {
        pick(kidCal, 0);
        child(kidCal.getWindow().getDecorView(), Button.class).performClick();
        return next(kidCal, SetSoundReminderActivity.class);
    }

    /** KidCal as it comes back after a saved schedule: it starts itself again. */
    private AppletSoundRemindersActivity back(AppletSoundRemindersActivity kidCal, SetSoundReminderActivity schedule) {
        returnTo(kidCal, schedule);
        assertTrue(kidCal.isFinishing());
        return next(kidCal, AppletSoundRemindersActivity.class);
    }

    private static SwitchCompat kidSwitch(SetSoundReminderActivity schedule, String name) {
        View label = find(schedule.binding.recyclerView, name);
        assertNotNull(label);
        return child((View) label.getParent(), SwitchCompat.class);
    }
}
