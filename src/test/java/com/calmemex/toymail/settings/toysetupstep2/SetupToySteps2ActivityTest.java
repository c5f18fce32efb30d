package com.calmemex.toymail.settings.toysetupstep2;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.calmemex.chat.R;
import com.calmemex.toymail.settings.SetupToyAfterBlinkupActvity;
import com.calmemex.toymail.settings.SetupToyStep1Actvity;
import com.calmemex.toymail.settings.ToySetupTest;
import com.calmemex.toymail.settings.toysetuppresteps.SetupToyPreStepsActivity;
import com.drarevel.blinkup.BlinkupGLActivity;
import com.drarevel.blinkup.BlinkupController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four setup steps, the pairing video, and the start of BlinkUp. */
@RunWith(RobolectricTestRunner.class)
public class SetupToySteps2ActivityTest extends ToySetupTest {

    private SetupToyStep1Actvity form;

    @Before
    public void parent() {
        parentWithConsent("pat");
    }

    private SetupToySteps2Activity openSteps() {
        form = wifiStep(new Intent(RuntimeEnvironment.getApplication(), SetupToyStep1Actvity.class));
        next(form, SetupToyPreStepsActivity.class);
        ((EditText) form.findViewById(R.id.setup_toy_edit_password)).setText("secret-wifi");
        click(form, R.id.button_next);
        return next(form, SetupToySteps2Activity.class);
    }

    @Test
    public void fourStepsThenBlinkUpFlashesTheNetworkToTheToy() {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        SetupToySteps2Activity steps = openSteps();
        for (int title : new int[] {R.string.step1, R.string.step2, R.string.step3, R.string.step4}) {
            assertEquals(steps.getString(title), text(steps, R.id.nav_title));
            click(steps, R.id.next_button);
        }

        BlinkupGLActivity flash = next(steps, BlinkupGLActivity.class);
        assertEquals("Home", BlinkupController.getInstance().lastSsid);
        assertEquals("secret-wifi", BlinkupController.getInstance().lastPassword);
        assertEquals(255, Settings.System.getInt(steps.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(0, Settings.System.getInt(steps.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(flash.getString(R.string.__bu_countdown_desc), text(flash, R.id.__bu_countdown_desc));
        pass(BlinkupController.getInstance().countdownSeconds * 1000L + BlinkupController.getInstance().flashMs + 200);
        assertTrue(flash.isFinishing());
        assertEquals(1, BlinkupController.getInstance().flashCount);

        returnResult(flash, steps);
        SetupToyAfterBlinkupActvity afterBlinkUp = next(steps, SetupToyAfterBlinkupActvity.class);
        assertEquals(100, Settings.System.getInt(afterBlinkUp.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(1, Settings.System.getInt(afterBlinkUp.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void thePairingVideoReturnsToItsStepOrGoesOn() {
        SetupToySteps2Activity steps = openSteps();
        click(steps, R.id.next_button);
        View playButton = steps.findViewById(R.id.play_video_button);
        playButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        VideoView video = (VideoView) steps.findViewById(R.id.setup_toy_battery_image);
        assertEquals("android.resource://com.calmemex.chat/raw/pairing", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, playButton.getVisibility());
        View videoFragment = steps.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).getView();
        videoFragment.findViewById(R.id.play_video_button).performClick();
        assertFalse(video.isPlaying());

        click(steps, R.id.close_video_button);
        assertEquals(steps.getString(R.string.step2), text(steps, R.id.nav_title));
        assertEquals(View.VISIBLE, playButton.getVisibility());
        playButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        steps.onBackPressed();
        assertEquals(steps.getString(R.string.step2), text(steps, R.id.nav_title));
        assertEquals(View.VISIBLE, playButton.getVisibility());
        playButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(steps, R.id.next_button);
        assertEquals(steps.getString(R.string.step3), text(steps, R.id.nav_title));
        assertEquals(steps.getString(R.string.setup_toy_step3_message), text(steps, R.id.message));
    }

    @Test
    public void backGoesStepByStepAndTheRightButtonLeavesTheSetup() {
        SetupToySteps2Activity steps = openSteps();
        click(steps, R.id.next_button);
        steps.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(steps.getString(R.string.step1), text(steps, R.id.nav_title));
        steps.onBackPressed();
        assertTrue(steps.isFinishing());
        returnResult(steps, form);
        assertFalse(form.isFinishing());

        SetupToySteps2Activity again = openSteps();
        assertEquals(View.VISIBLE, again.findViewById(R.id.nav_right_button).getVisibility());
        click(again, R.id.nav_right_button);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        returnResult(again, form);
        assertTrue(form.isFinishing());
    }
}
