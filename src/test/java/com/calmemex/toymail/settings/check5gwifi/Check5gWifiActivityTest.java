package com.calmemex.toymail.settings.check5gwifi;

import android.content.Intent;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.calmemex.chat.R;
import com.calmemex.toymail.settings.SetupToyStep1Actvity;
import com.calmemex.toymail.settings.ToySetupTest;
import com.calmemex.toymail.settings.toysetupstep2.SetupToySteps2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A 5 GHz network on the Wi-Fi step: the toy can't join it, so the phone is sent to change networks. */
@RunWith(RobolectricTestRunner.class)
public class Check5gWifiActivityTest extends ToySetupTest {

    @Test
    public void a5GhzNetworkSendsThePhoneToAnotherNetwork() {
        parentWithConsent("pat");
        String kidId = createKid("tom");
        onWifi("Home-5G", 0x0100007F);
        Intent fromEditKid = new Intent(RuntimeEnvironment.getApplication(), SetupToyStep1Actvity.class)
                .putExtra("SetupToyParamKid", kidId);
        SetupToyStep1Actvity form = wifiStep(fromEditKid);
        shadowOf(form).getNextStartedActivity();
        ((EditText) form.findViewById(R.id.setup_toy_edit_password)).setText("secret-wifi");

        click(form, R.id.button_next);
        assertTrue(dialog().isShowing());
        dialog().findViewById(R.id.button_continue).performClick();
        assertEquals(SetupToySteps2Activity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Home-5G", SetupToyStep1Actvity.savedSsid);

        click(form, R.id.button_next);
        dialog().findViewById(R.id.button_update_wifi).performClick();
        assertTrue(form.isFinishing());
        Check5gWifiActivity check = next(form, Check5gWifiActivity.class);
        click(check, R.id.button_wifi_settings);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(check).getNextStartedActivity().getAction());

        onWifi("Home", 0x0100007F);
        click(check, R.id.button_next);
        assertTrue(check.isFinishing());
        Intent back = shadowOf(check).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("SetupToyParamError", false));
        assertEquals(kidId, back.getStringExtra("SetupToyParamKid"));
        SetupToyStep1Actvity again = wifiStep(back);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("Home", ((EditText) again.findViewById(R.id.setup_toy_edit_ssid)).getText().toString());
        assertFalse(((EditText) again.findViewById(R.id.setup_toy_edit_password)).getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
