package com.calmemex.toymail.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Toy;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditKidActivityTest extends AppTest {

    @Test
    public void kidSettingsAreSavedToTheServer() {
        signedIn("pat");
        String mia = createKid("Mia");
        sync();
        EditKidActivity edit = openKid(launch(), "Mia");

        edit.findViewById(R.id.edit_kid_wake_time_item).performClick();
        setTime(6, 30);
        edit.findViewById(R.id.edit_kid_sleep_time_item).performClick();
        setTime(21, 15);
        edit.findViewById(R.id.edit_kid_birthday_item).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2015, 2, 14);
        ok(date);
        edit.findViewById(R.id.edit_kid_timezone_item).performClick();
        choose(Arrays.asList(TimeZone.getAvailableIDs()).indexOf("Europe/Paris"));
        edit.findViewById(R.id.edit_kid_volume_item).performClick();
        choose(2);
        waitFor(() -> "low".equals(str(serverKid(mia), "volume")));

        assertEquals("6:30 am", text(edit, R.id.edit_kid_wake_time_value));
        assertEquals("9:15 pm", text(edit, R.id.edit_kid_sleep_time_value));
        assertEquals("14 March 2015", text(edit, R.id.edit_kid_birthday_value));
        assertEquals("Low", text(edit, R.id.edit_kid_volume_value));
        JsonObject kid = serverKid(mia);
        assertEquals("6:30 am", str(kid, "wakeTime"));
        assertEquals("9:15 pm", str(kid, "sleepTime"));
        assertEquals("Europe/Paris", str(kid, "timezone"));
        assertTrue(str(kid, "dob"), str(kid, "dob").startsWith("2015-03-1"));

        ((TextView) edit.findViewById(R.id.edit_kid_name)).setText("Mila");
        edit.findViewById(R.id.nav_right_button).performClick();
        waitFor(edit::isFinishing);
        assertEquals(ToymailActivity.class.getName(), started(edit));
        assertEquals("Mila", str(serverKid(mia), "name"));
        assertEquals("Mila", Toymail.realm.where(Kid.class).equalTo("id", mia).findFirst().getName());
    }

    @Test
    public void sleepTimeBeforeWakeTimeIsNotTaken() {
        signedIn("pat");
        String mia = createKid("Mia"); // awake 7:00 am to 8:00 pm
        sync();
        EditKidActivity edit = openKid(launch(), "Mia");
        edit.findViewById(R.id.edit_kid_sleep_time_item).performClick();
        setTime(6, 0);
        edit.findViewById(R.id.edit_kid_wake_time_item).performClick();
        setTime(21, 0);
        idle();

        assertEquals("8:00 PM", text(edit, R.id.edit_kid_sleep_time_value));
        assertEquals("7:00 AM", text(edit, R.id.edit_kid_wake_time_value));
        assertEquals("8:00 PM", str(serverKid(mia), "sleepTime"));
    }

    @Test
    public void volumePickerStartsAtTheSavedVolume() {
        signedIn("pat");
        String mia = createKid("Mia");
        sync();
        ToymailActivity home = launch();
        EditKidActivity edit = openKid(home, "Mia");
        edit.findViewById(R.id.edit_kid_volume_item).performClick();
        choose(2); // Low
        waitFor(() -> "low".equals(str(serverKid(mia), "volume")));
        edit.finish();

        edit = openKid(home, "Mia");
        edit.findViewById(R.id.edit_kid_volume_item).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, picker.getListView().getCheckedItemPosition());
        ok(picker);
        assertEquals("Low", text(edit, R.id.edit_kid_volume_value));
    }

    @Test
    public void pickupNotificationForOneKid() {
        signedIn("pat");
        String mia = createKid("Mia");
        sync();
        ToymailActivity home = launch();
        EditKidActivity edit = openKid(home, "Mia");
        Switch pickup = edit.findViewById(R.id.edit_kid_pickup_switch);
        assertFalse(pickup.isChecked());
        tap(pickup);
        waitFor(pickup::isClickable);

        assertTrue(serverKid(mia).get("notifyOnPickup").getAsBoolean());
        edit.finish();
        assertTrue(((Switch) openKid(home, "Mia").findViewById(R.id.edit_kid_pickup_switch)).isChecked());
    }

    @Test
    public void deleteKid() {
        signedIn("pat");
        String mia = createKid("Mia");
        sync();
        EditKidActivity edit = openKid(launch(), "Mia");
        edit.findViewById(R.id.edit_kid_delete_profile).performClick();
        click(dialog(), R.id.button_delete);
        waitFor(edit::isFinishing);

        assertEquals(ToymailActivity.class.getName(), started(edit));
        assertNull(serverKid(mia));
        assertNull(Toymail.realm.where(Kid.class).equalTo("id", mia).findFirst());
    }

    @Test
    public void removeToy() {
        signedIn("pat");
        String mia = createKid("Mia");
        sync();
        EditKidActivity edit = openKid(launch(), "Mia");
        LinearLayout toys = edit.findViewById(R.id.toy_container);
        assertEquals(2, toys.getChildCount()); // the toy, then the add button
        toys.getChildAt(0).findViewById(R.id.toy_image).performClick();
        click(dialog(), R.id.buttonRemove);
        waitFor(() -> toys.getChildCount() == 1);

        assertEquals(0, serverContacts().getAsJsonArray("toys").size());
        assertEquals(0, Toymail.realm.where(Toy.class).equalTo("kidId", mia).count());
    }

    @Test
    public void kidPhotoIsPickedCroppedAndUploaded() throws Exception {
        signedIn("pat");
        String mia = createKid("Mia");
        sync();
        EditKidActivity edit = openKid(launch(), "Mia");
        edit.findViewById(R.id.edit_kid_photo).performClick();
        pickPhoto(edit);
        waitFor(() -> Toymail.realm.where(Kid.class).equalTo("id", mia).findFirst().getPhoto() != null);

        assertNotNull(str(serverKid(mia), "photo"));
        assertFalse(dialogShowing());
    }

    @Test
    public void failedPhotoUploadLetsTheUserGoOn() throws Exception {
        signedIn("pat");
        createKid("Mia");
        sync();
        EditKidActivity edit = openKid(launch(), "Mia");
        server.stop(); // no network from here on
        edit.findViewById(R.id.edit_kid_photo).performClick();
        pickPhoto(edit);
        waitFor(() -> edit.getString(R.string.networkErrorShort).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(dialogShowing());
    }

    @Test
    public void unreadablePictureIsNotCroppedNorUploaded() {
        signedIn("pat");
        String mia = createKid("Mia");
        sync();
        EditKidActivity edit = openKid(launch(), "Mia");
        edit.findViewById(R.id.edit_kid_photo).performClick();
        ImageSelectActivity select = next(edit);
        allowGallery();
        select.findViewById(R.id.btn_gallery).performClick();
        android.content.Intent chooser = shadowOf(select).getNextStartedActivity();
        shadowOf(select).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(new File(edit.getCacheDir(), "gone.jpg"))));
        android.app.Activity crop = next(select);
        assertTrue(crop.isFinishing());
        assertEquals(edit.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        returnResult(crop, select);

        assertFalse(select.isFinishing());
        assertNull(serverKid(mia).get("photo"));
    }

    @Test
    public void kidNameClipIsRecordedAndUploaded() {
        signedIn("pat");
        String mia = createKid("Mia");
        sync();
        EditKidActivity edit = openKid(launch(), "Mia");
        edit.findViewById(R.id.edit_kid_record).performClick();
        EditRecordActivity record = next(edit);
        holdToRecord(record);
        View done = record.findViewById(R.id.edit_record_button_done);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        waitFor(record::isFinishing);
        returnResult(record, edit);

        assertNotNull(str(serverKid(mia), "record"));
        assertEquals(new File(edit.getCacheDir(), "namerecord.3gp"),
                ((com.calmemex.toymail.util.widget.AudioPlayerWidget) edit.findViewById(R.id.edit_kid_name_player)).getFile());
    }

    private EditKidActivity openKid(ToymailActivity home, String name) {
        return openKid(this, home, name);
    }

    /** Settings, My kids, the kid's row. */
    static EditKidActivity openKid(AppTest run, ToymailActivity home, String name) {
        MyKidsActivity myKids = run.fromSettings(home, R.id.settings_item_my_kids);
        ListView list = myKids.findViewById(R.id.list);
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.my_kids_list_item_name);
            if (name.equals(row.getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                return run.next(myKids);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private void setTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        ok(picker);
    }

    private void choose(int item) {
        android.app.AlertDialog list = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().setItemChecked(item, true);
        ok(list);
    }

    private void ok(android.app.AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private boolean dialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private static String text(EditKidActivity edit, int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    private static String str(JsonObject o, String field) {
        return o.get(field) == null || o.get(field).isJsonNull() ? null : o.get(field).getAsString();
    }
}
