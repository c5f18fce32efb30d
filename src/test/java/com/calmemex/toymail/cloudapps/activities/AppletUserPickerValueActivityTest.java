package com.calmemex.toymail.cloudapps.activities;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmemex.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppletUserPickerValueActivityTest extends CloudAppsTest {

    @Test
    public void aKidsVolumeIsPickedAndSaved() {
        AppletUserPickerValueActivity volume = openApplet(openCloudApps(),
                R.string.volume_applet_toolbar_title, AppletUserPickerValueActivity.class);
        // The row: photo, name, and the kid's volume, which opens the picker.
        ViewGroup kidRow = (ViewGroup) row(volume.binding.recyclerView, 0);
        assertEquals("Ann", ((TextView) kidRow.getChildAt(1)).getText().toString());
        kidRow.getChildAt(2).performClick();
        idle();

        DialogFragment picker = (DialogFragment) volume.getSupportFragmentManager().findFragmentByTag("picker_applet");
        ((View) find(picker.getView(), "Medium").getParent()).performClick();
        picker.getView().findViewById(R.id.btn_save).performClick();
        waitFor(() -> volume.getSupportFragmentManager().findFragmentByTag("picker_applet") == null);
        assertEquals("medium", serverKid(kidId).get("volume").getAsString());
        assertEquals("medium", ((TextView) ((ViewGroup) row(volume.binding.recyclerView, 0)).getChildAt(2)).getText().toString());
    }
}
