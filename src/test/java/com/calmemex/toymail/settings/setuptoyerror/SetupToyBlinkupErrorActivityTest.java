package com.calmemex.toymail.settings.setuptoyerror;

import android.content.Intent;

import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.settings.SetupToyAfterBlinkupActvity;
import com.calmemex.toymail.settings.SetupToyStep1Actvity;
import com.calmemex.toymail.settings.ToySetupTest;
import com.calmemex.toymail.util.AppPreferences;
import com.drarevel.blinkup.BlinkupController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The error screens after failed BlinkUps: try again, then the green-light question, then the end. */
@RunWith(RobolectricTestRunner.class)
public class SetupToyBlinkupErrorActivityTest extends ToySetupTest {

    /** A BlinkUp from the Wi-Fi step opened with this Intent fails; returns the error screen. */
    private SetupToyBlinkupErrorActivity failFrom(Intent wifiStep) {
        SetupToyAfterBlinkupActvity afterBlinkUp = throughBlinkUp(wifiStep, "secret-wifi");
        pass(BlinkupController.getInstance().pollDelayMs);
        waitFor("the error screen", afterBlinkUp::isFinishing);
        return next(afterBlinkUp, SetupToyBlinkupErrorActivity.class);
    }

    /** Try again: the Wi-Fi step the error screen opens, for the same kid, with the password shown. */
    private static Intent tryAgain(SetupToyBlinkupErrorActivity error, int button) {
        click(error, button);
        assertTrue(error.isFinishing());
        Intent wifiStep = shadowOf(error).getNextStartedActivity();
        assertEquals(SetupToyStep1Actvity.class.getName(), wifiStep.getComponent().getClassName());
        assertTrue(wifiStep.getBooleanExtra("SetupToyParamError", false));
        assertTrue(wifiStep.getBooleanExtra("SetupToyParamShowSecondError", false));
        return wifiStep;
    }

    private static void assertLeavesToTheMainScreen(SetupToyBlinkupErrorActivity error, int button) {
        click(error, button);
        assertEquals(ToymailActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppPreferences.isShowSecondBlinkupError());
        assertEquals(SetupErrorState.NOT_ANSWERED, AppPreferences.getSecondBlinkupGreenLight());
    }

    @Test
    public void repeatedFailuresWithoutAGreenLightEndTheSetup() {
        parentWithConsent("pat");
        String kidId = createKid("tom");
        BlinkupController.getInstance().tokenStatus = "error";

        SetupToyBlinkupErrorActivity first = failFrom(new Intent(RuntimeEnvironment.getApplication(), SetupToyStep1Actvity.class)
                .putExtra("SetupToyParamKid", kidId));
        assertEquals(first.getString(R.string.setup_toy_error6_message), text(first, R.id.message));
        Intent again = tryAgain(first, R.id.button_ok);
        assertEquals(kidId, again.getStringExtra("SetupToyParamKid"));

        SetupToyBlinkupErrorActivity second = failFrom(again);
        assertEquals(second.getString(R.string.setup_toy_error9_title), text(second, R.id.message_title));
        click(second, R.id.button_no);
        assertEquals(second.getString(R.string.setup_toy_error5_message), text(second, R.id.message));
        again = tryAgain(second, R.id.button_ok);

        SetupToyBlinkupErrorActivity last = failFrom(again);
        assertEquals(last.getString(R.string.setup_toy_error81_title), text(last, R.id.title));
        assertLeavesToTheMainScreen(last, R.id.button_done);
    }

    @Test
    public void aGreenLightLeadsToItsOwnLastScreen() {
        parentWithConsent("pat");
        Intent fromAfterBlinkUp = new Intent(RuntimeEnvironment.getApplication(), SetupToyBlinkupErrorActivity.class);
        AppPreferences.setShowSecondBlinkupError(true);
        SetupToyBlinkupErrorActivity second = Robolectric.buildActivity(SetupToyBlinkupErrorActivity.class, fromAfterBlinkUp).setup().get();
        click(second, R.id.button_yes);
        assertEquals(second.getString(R.string.setup_toy_error8_title), text(second, R.id.message_title));
        wifiStep(tryAgain(second, R.id.button_done));

        SetupToyBlinkupErrorActivity last = Robolectric.buildActivity(SetupToyBlinkupErrorActivity.class, fromAfterBlinkUp).setup().get();
        assertEquals(last.getString(R.string.setup_toy_error7_message), text(last, R.id.message));
        assertLeavesToTheMainScreen(last, R.id.button_done);
    }
}
