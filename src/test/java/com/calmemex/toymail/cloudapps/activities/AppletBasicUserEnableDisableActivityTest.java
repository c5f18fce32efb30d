package com.calmemex.toymail.cloudapps.activities;

import android.support.v7.widget.SwitchCompat;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.settings.KidTrustedCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppletBasicUserEnableDisableActivityTest extends CloudAppsTest {

    @Test
    public void enableAndDisableABasicAppletForAKid() {
        subscribe();
        AppletBasicUserEnableDisableActivity jokes = openApplet(openCloudApps(),
                R.string.jokes_applet_toolbar_title, AppletBasicUserEnableDisableActivity.class);
        SwitchCompat kidSwitch = child(row(jokes.binding.recyclerView, 0), SwitchCompat.class);
        assertFalse(kidSwitch.isChecked());

        kidSwitch.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(jokes.getString(R.string.applet_min_warning_message), dialogText(R.id.message));
        assertEquals("[\"cloud-app-jokes\"]", serverKid(kidId).getAsJsonArray("cloudApps").toString());

        kidSwitch.performClick();
        waitFor(() -> serverKid(kidId).getAsJsonArray("cloudApps").size() == 0);
    }

    @Test
    public void aSwitchTheServerDidNotTakeIsTurnedBack() {
        subscribe();
        AppletBasicUserEnableDisableActivity jokes = openApplet(openCloudApps(),
                R.string.jokes_applet_toolbar_title, AppletBasicUserEnableDisableActivity.class);
        SwitchCompat kidSwitch = child(row(jokes.binding.recyclerView, 0), SwitchCompat.class);
        server.stop();

        kidSwitch.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(jokes.getString(R.string.networkErrorShort), ShadowToast.getTextOfLatestToast());
        idle();
        assertFalse(kidSwitch.isChecked());
    }

    @Test
    public void kidAtPlaySendsAPickupNotification() {
        subscribe();
        AppletBasicUserEnableDisableActivity kidAtPlay = openApplet(openCloudApps(),
                R.string.kid_at_play_applet_toolbar_title, AppletBasicUserEnableDisableActivity.class);
        child(row(kidAtPlay.binding.recyclerView, 0), SwitchCompat.class).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(kidAtPlay.getString(R.string.applet_min_warning_title), dialogText(R.id.title));
        assertTrue(serverKid(kidId).get("notifyOnPickup").getAsBoolean());
        assertTrue(Toymail.realm.where(Kid.class).equalTo("id", kidId).findFirst().isNotifyOnPickup());
    }

    @Test
    public void kidToKidOpensTheKidsTrustedCircle() {
        AppletBasicUserEnableDisableActivity kidToKid = openApplet(openCloudApps(),
                R.string.kid_2_kid_applet_toolbar_title, AppletBasicUserEnableDisableActivity.class);
        find(row(kidToKid.binding.recyclerView, 0), kidToKid.getString(R.string.btn_text_applet_kid_2_kid)).performClick();

        KidTrustedCircleActivity circle = next(kidToKid, KidTrustedCircleActivity.class);
        assertEquals(kidId, circle.getIntent().getStringExtra("kidId"));
        assertFalse(circle.isFinishing());
    }
}
