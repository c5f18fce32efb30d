package com.calmemex.toymail.cloudapps.activities;

import android.support.v7.widget.SwitchCompat;

import com.calmemex.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppletDownloadToKidTalkieActivityTest extends CloudAppsTest {

    @Test
    public void aMotionAppletIsSwitchedOnAndOffForAKid() {
        subscribe();
        AppletDownloadToKidTalkieActivity spin = openApplet(openCloudApps(),
                R.string.spin_applet_toolbar_title, AppletDownloadToKidTalkieActivity.class);
        assertEquals(spin.getString(R.string.spin_applet_message_second), spin.binding.secondAppletMessage.getText().toString());
        SwitchCompat kidSwitch = child(row(spin.binding.recyclerView, 0), SwitchCompat.class);

        kidSwitch.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(spin.getString(R.string.applet_min_warning_title), dialogText(R.id.title));
        assertEquals("[\"cloud-app-spin\"]", serverKid(kidId).getAsJsonArray("cloudApps").toString());

        kidSwitch.performClick();
        waitFor(() -> serverKid(kidId).getAsJsonArray("cloudApps").size() == 0);
    }
}
