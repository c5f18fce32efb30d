package com.calmemex.toymail.settings.toysetuppresteps;

import android.app.Activity;
import android.content.Intent;

import com.calmemex.chat.R;
import com.calmemex.toymail.settings.SetupToyStep1Actvity;
import com.calmemex.toymail.settings.ToySetupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pre-pairing steps that the Wi-Fi step shows first. */
@RunWith(RobolectricTestRunner.class)
public class SetupToyPreStepsActivityTest extends ToySetupTest {

    private SetupToyStep1Actvity form;

    private SetupToyPreStepsActivity openPreSteps() {
        parentWithConsent("pat");
        form = wifiStep(new Intent(RuntimeEnvironment.getApplication(), SetupToyStep1Actvity.class));
        return next(form, SetupToyPreStepsActivity.class);
    }

    @Test
    public void thePreStepsLeadToTheWifiForm() {
        SetupToyPreStepsActivity preSteps = openPreSteps();
        assertEquals(preSteps.getString(R.string.setup_toy_pre_step2_title), text(preSteps, R.id.message_title));
        click(preSteps, R.id.next_button);
        assertEquals(preSteps.getString(R.string.setup_toy_pre_step3_title), text(preSteps, R.id.message_title));
        click(preSteps, R.id.next_button);
        assertEquals(preSteps.getString(R.string.setup_toy_pre_step4_title), text(preSteps, R.id.message_title));
        click(preSteps, R.id.get_help_button);
        assertTrue(dialog().isShowing());

        click(preSteps, R.id.next_button);

        assertTrue(preSteps.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preSteps).getResultCode());
        returnResult(preSteps, form);
        assertFalse(form.isFinishing());
    }

    @Test
    public void backOnTheFirstPreStepLeavesTheSetup() {
        SetupToyPreStepsActivity preSteps = openPreSteps();
        click(preSteps, R.id.next_button);
        preSteps.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(preSteps.getString(R.string.setup_toy_pre_step2_title), text(preSteps, R.id.message_title));
        assertFalse(preSteps.isFinishing());
        click(preSteps, R.id.play_video_button);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        preSteps.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(preSteps.getString(R.string.setup_toy_pre_step2_title), text(preSteps, R.id.message_title));
        assertFalse(preSteps.isFinishing());

        click(preSteps, R.id.nav_back_button);

        assertTrue(preSteps.isFinishing());
        returnResult(preSteps, form);
        assertTrue(form.isFinishing());
    }
}
