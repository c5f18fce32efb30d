package com.calmemex.toymail.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.calmemex.chat.R;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.settings.toysetuppresteps.SetupToyPreStepsActivity;
import com.calmemex.toymail.settings.toysetupstep2.SetupToySteps2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi step of the toy setup, behind the parental-consent gate. */
@RunWith(RobolectricTestRunner.class)
public class SetupToyStep1ActvityTest extends ToySetupTest {

    private static Intent fromSettings() {
        return new Intent(RuntimeEnvironment.getApplication(), SetupToyStep1Actvity.class);
    }

    @Test
    public void theWifiStepWaitsForParentalConsent() {
        signUpAndIn("pat");
        SetupToyStep1Actvity gate = Robolectric.buildActivity(SetupToyStep1Actvity.class, fromSettings()).setup().get();
        waitFor("the consent answer", gate::isFinishing);
        Intent parental = shadowOf(gate).getNextStartedActivity();
        assertEquals(ParentalActivity.class.getName(), parental.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, parental.getFlags());
        assertNull(gate.findViewById(R.id.setup_toy_edit_ssid));

        ApiCall<Object> consent = new ApiCall<>();
        ToymailApi2.saveUserConsent("questions", consent);
        consent.get();
        SetupToyStep1Actvity form = wifiStep(fromSettings());
        ShadowActivity.IntentForResult preSteps = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SetupToyPreStepsActivity.class.getName(), preSteps.intent.getComponent().getClassName());
        assertEquals(10, preSteps.requestCode);
        assertEquals("Home", text(form, R.id.setup_toy_edit_ssid));

        server.stop();
        SetupToyStep1Actvity offline = Robolectric.buildActivity(SetupToyStep1Actvity.class, fromSettings()).setup().get();
        waitFor("the consent request to fail", offline::isFinishing);
        assertEquals(offline.getString(R.string.networkErrorShort), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNetworkIsKeptForTheStepsAndOfferedAgain() {
        parentWithConsent("pat");
        String kidId = createKid("tom");
        Intent fromEditKid = fromSettings().putExtra("SetupToyParamKid", kidId);
        SetupToyStep1Actvity form = wifiStep(fromEditKid);
        EditText password = (EditText) form.findViewById(R.id.setup_toy_edit_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(form, R.id.setup_toy_show_hide);
        assertNull(password.getTransformationMethod());
        assertEquals(form.getString(R.string.hide), text(form, R.id.setup_toy_show_hide));
        password.setText(" secret-wifi ");

        click(form, R.id.button_next);

        shadowOf(form).getNextStartedActivity();
        ShadowActivity.IntentForResult steps = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SetupToySteps2Activity.class.getName(), steps.intent.getComponent().getClassName());
        assertEquals(0, steps.requestCode);
        assertEquals("Home", SetupToyStep1Actvity.savedSsid);
        assertEquals(" secret-wifi ", SetupToyStep1Actvity.savedPassword);
        assertEquals(kidId, SetupToyStep1Actvity.kidName);
        SetupToyStep1Actvity again = wifiStep(fromEditKid);
        assertEquals(" secret-wifi ", text(again, R.id.setup_toy_edit_password));
    }

    @Test
    public void aMissingNetworkNameOrPasswordIsCaught() {
        parentWithConsent("pat");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(null);
        SetupToyStep1Actvity form = wifiStep(fromSettings());
        shadowOf(form).getNextStartedActivity();
        assertEquals(form.getString(R.string.setup_toy_no_wifi), dialogTitle());
        dialog().findViewById(R.id.button_ok).performClick();
        assertEquals("", text(form, R.id.setup_toy_edit_ssid));

        click(form, R.id.button_next);
        assertEquals(form.getString(R.string.setup_toy_no_ssid), dialogTitle());
        dialog().findViewById(R.id.button_ok).performClick();

        ((EditText) form.findViewById(R.id.setup_toy_edit_ssid)).setText("Cafe");
        click(form, R.id.button_next);
        assertEquals(form.getString(R.string.setup_toy_no_password), dialogTitle());
        dialog().findViewById(R.id.button_cancel).performClick();
        assertNull(shadowOf(form).getNextStartedActivity());
        click(form, R.id.button_next);
        dialog().findViewById(R.id.button_ok).performClick();
        assertEquals(SetupToySteps2Activity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Cafe", SetupToyStep1Actvity.savedSsid);
        assertEquals("", SetupToyStep1Actvity.savedPassword);
    }

    private static String dialogTitle() {
        Dialog dialog = dialog();
        assertTrue(dialog.isShowing());
        return ((android.widget.TextView) dialog.findViewById(R.id.title)).getText().toString();
    }
}
