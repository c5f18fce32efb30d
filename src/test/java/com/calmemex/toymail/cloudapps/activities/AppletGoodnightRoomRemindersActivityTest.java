package com.calmemex.toymail.cloudapps.activities;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.calmemex.chat.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppletGoodnightRoomRemindersActivityTest extends CloudAppsTest {

    @Test
    public void aGoodnightRoomReminderIsBuiltFromSeveralRoomSounds() {
        subscribe();
        AppletGoodnightRoomRemindersActivity room = openApplet(openCloudApps(),
                R.string.goodnight_room_applet_toolbar_title, AppletGoodnightRoomRemindersActivity.class);
        row(room.binding.soundsRecyclerView, 0).findViewById(R.id.sound).performClick();  // bed
        row(room.binding.soundsRecyclerView, 4).findViewById(R.id.sound).performClick();  // lamp
        idle();
        room.binding.button.performClick();

        SetSoundReminderActivity schedule = next(room, SetSoundReminderActivity.class);
        assertEquals("reminder-bed,reminder-lamp", schedule.getIntent().getStringExtra("reminder_type"));
        assertEquals(schedule.getString(R.string.goodnight_room_time), schedule.binding.scheduleSleepTime.getText().toString());
        child(row(schedule.binding.recyclerView, 0), SwitchCompat.class).performClick();
        schedule.binding.button.performClick();

        waitFor(schedule::isFinishing);
        JsonObject reminder = serverGet("/v2/reminders").getAsJsonArray("reminders").get(0).getAsJsonObject();
        assertEquals("cloud-remind-goodnightroom", reminder.get("applet").getAsString());
        assertEquals("reminder-bed,reminder-lamp", reminder.get("type").getAsString());
        long bed = size(room, R.raw.bed), lamp = size(room, R.raw.lamp);
        assertEquals(bed + lamp, reminder.get("size").getAsLong());
        assertEquals("[\"" + reminder.get("_id").getAsString() + "\"]",
                serverKid(kidId).getAsJsonArray("cloudReminderApplets").toString());
    }

    @Test
    public void leavingWhileTheSoundsMergeLetsTheUserTryAgain() {
        subscribe();
        AppletGoodnightRoomRemindersActivity room = openApplet(openCloudApps(),
                R.string.goodnight_room_applet_toolbar_title, AppletGoodnightRoomRemindersActivity.class);
        row(room.binding.soundsRecyclerView, 0).findViewById(R.id.sound).performClick();
        idle();
        room.binding.button.performClick();
        room.onStop();
        waitFor(() -> room.binding.button.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, room.binding.progressBar.getVisibility());
    }

    private static long size(AppletGoodnightRoomRemindersActivity room, int raw) {
        try (java.io.InputStream in = room.getResources().openRawResource(raw)) {
            return in.readAllBytes().length;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
