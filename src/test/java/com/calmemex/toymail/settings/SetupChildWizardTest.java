package com.calmemex.toymail.settings;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.login.NewUserChildGuardianActivity;
import com.calmemex.toymail.model.Kid;
import com.drarevel.blinkup.BlinkupController;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A new child profile for a toy the server has not seen with a kid yet, after its BlinkUp flash. */
@RunWith(RobolectricTestRunner.class)
public class SetupChildWizardTest extends AppTest {

    @After
    public void forgetTheFlash() {
        BlinkupController.getInstance().setupToken = null;
        BlinkupController.getInstance().planId = null;
        BlinkupController.getInstance().impeeId = null;
        BlinkupController.getInstance().agentUrl = null;
        SetupToyAfterBlinkupActvity.setupParams = null;
    }

    @Test
    public void newChildProfileWizard() throws Exception {
        signedIn("pat");
        server.registerAgent("http://agent.local/new", "device-new", "abe");
        BlinkupController.getInstance().setupToken = "00112233445566778899aabbccddeeff"; // the flash was sent
        BlinkupController.getInstance().planId = "plan-1";
        BlinkupController.getInstance().impeeId = "device-new";
        BlinkupController.getInstance().agentUrl = "http://agent.local/new";
        SetupToyAfterBlinkupActvity afterFlash = Robolectric.buildActivity(SetupToyAfterBlinkupActvity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetupToyAfterBlinkupActvity.class)).setup().get();
        idleFor(Duration.ofSeconds(3));
        waitFor(afterFlash::isFinishing);

        EditAvatarActivity avatar = next(afterFlash);
        pickPhoto(avatar);
        SetupChildNameActivity name = next(avatar);
        ((EditText) name.findViewById(R.id.setup_child_name_edit)).setText("Mia");
        name.findViewById(R.id.btn_next).performClick();

        SetupChildBirthdayActivity birthday = next(name);
        birthday.findViewById(R.id.setup_child_birthday_edit).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2016, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("20 May 2016", ((EditText) birthday.findViewById(R.id.setup_child_birthday_edit)).getText().toString());
        birthday.findViewById(R.id.btn_next).performClick();

        SetupChildTimezoneActivity zone = next(birthday);
        assertEquals(TimeZone.getDefault().getID(), ((EditText) zone.findViewById(R.id.setup_child_timezone_edit)).getText().toString());
        zone.findViewById(R.id.btn_next).performClick();

        EditRecordActivity record = next(zone);
        holdToRecord(record);
        Button next = record.findViewById(R.id.edit_record_button_done);
        assertEquals(record.getString(R.string.next), next.getText().toString());
        next.performClick();
        SetupChildDoneActivity done = next(record);
        done.findViewById(R.id.button_next).performClick();
        SetupChildAwakeTimeActivity saving = next(done);
        waitFor(saving::isFinishing);

        Intent guardian = org.robolectric.Shadows.shadowOf(saving).getNextStartedActivity();
        assertEquals(NewUserChildGuardianActivity.class.getName(), guardian.getComponent().getClassName());
        String kidId = guardian.getStringExtra("paramKidId");
        JsonObject kid = serverKid(kidId);
        assertEquals("Mia", kid.get("name").getAsString());
        assertEquals(TimeZone.getDefault().getID(), kid.get("timezone").getAsString());
        assertEquals("9:00 am", kid.get("wakeTime").getAsString());
        assertEquals("7:00 pm", kid.get("sleepTime").getAsString());
        assertTrue(kid.get("dob").getAsString().startsWith("2016-05-"));
        assertNotNull(kid.get("photo"));
        assertNotNull(kid.get("record"));
        assertEquals(1, serverContacts().getAsJsonArray("toys").size());
        assertNotNull(Toymail.realm.where(Kid.class).equalTo("id", kidId).findFirst());
        assertNull(SetupToyAfterBlinkupActvity.setupParams);
    }

    @Test
    public void blankNameOrNoBirthdayStaysOnTheStep() {
        SetupToyAfterBlinkupActvity.setupParams = new com.calmemex.toymail.api.support.Requests.SetupToyParams();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupChildNameActivity.class)
                .putExtra("paramImageUploadSuccess", false);
        SetupChildNameActivity name = Robolectric.buildActivity(SetupChildNameActivity.class, intent).setup().get();
        ((EditText) name.findViewById(R.id.setup_child_name_edit)).setText("   ");
        name.findViewById(R.id.btn_next).performClick();
        assertFalse(name.isFinishing());

        ((EditText) name.findViewById(R.id.setup_child_name_edit)).setText(" Mia ");
        name.findViewById(R.id.btn_next).performClick();
        assertEquals("Mia", SetupToyAfterBlinkupActvity.setupParams.getName());
        SetupChildBirthdayActivity birthday = next(name);
        birthday.findViewById(R.id.btn_next).performClick();
        assertFalse(birthday.isFinishing());
    }

    @Test
    public void aDeviceZoneMissingFromThePickerStaysWhenNoneIsPicked() {
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            SetupChildTimezoneActivity zone = Robolectric.buildActivity(SetupChildTimezoneActivity.class).setup().get();
            zone.findViewById(R.id.setup_child_timezone_edit).performClick();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("GMT+05:30", ((EditText) zone.findViewById(R.id.setup_child_timezone_edit)).getText().toString());
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
