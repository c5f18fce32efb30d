package com.calmemex.toymail.cloudapps.activities;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.calmemex.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppletSoundRemindersActivityTest extends CloudAppsTest {

    @Test
    public void aPickedSoundOpensItsKidCalSchedule() {
        subscribe();
        AppletSoundRemindersActivity kidCal = openApplet(openCloudApps(),
                R.string.kidcal_applet_toolbar_title, AppletSoundRemindersActivity.class);
        pick(kidCal, 0); // school
        child(kidCal.getWindow().getDecorView(), Button.class).performClick();

        Intent schedule = started(kidCal, SetSoundReminderActivity.class);
        assertEquals("cloud-remind-kidcal", schedule.getStringExtra("cloud_applet"));
        assertEquals("reminder-school", schedule.getStringExtra("reminder_type"));
        assertEquals(R.raw.school, schedule.getIntExtra("audio_resource", -1));
    }

    @Test
    public void theRecordingSlotWithoutARecordingIsRefused() {
        subscribe();
        AppletSoundRemindersActivity kidCal = openApplet(openCloudApps(),
                R.string.kidcal_applet_toolbar_title, AppletSoundRemindersActivity.class);
        RecyclerView sounds = kidCal.findViewById(R.id.recycler_view_sounds);
        View record = row(sounds, sounds.getAdapter().getItemCount() - 1).findViewById(R.id.edit_record_button_record);
        long now = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        child(kidCal.getWindow().getDecorView(), Button.class).performClick();

        assertEquals(kidCal.getString(R.string.error_sound_not_recorded), ShadowToast.getTextOfLatestToast());
        assertNotStarted(kidCal, SetSoundReminderActivity.class);
    }

    /** Taps the built-in sound at position of the KidCal grid. */
    static void pick(AppletSoundRemindersActivity kidCal, int position) {
        row(kidCal.findViewById(R.id.recycler_view_sounds), position).findViewById(R.id.sound).performClick();
        idle();
    }
}
