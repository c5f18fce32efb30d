package com.calmemex.toymail.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.util.widget.AudioPlayerWidget;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest extends AppTest {

    @Test
    public void usernameIsCheckedWhileTypingThenSaved() {
        EditProfileActivity profile = fromSettings(inbox("pat"), R.id.settings_item_profile);
        assertEquals("pat@mail.example", ((TextView) profile.findViewById(R.id.tvEmail)).getText().toString());
        EditText name = profile.findViewById(R.id.etName);
        assertEquals("pat", name.getText().toString());

        name.setText("patrick");
        idleFor(Duration.ofMillis(500));
        waitFor(() -> icon(profile) == R.drawable.ic_username_ok);
        profile.findViewById(R.id.nav_right_button).performClick();
        waitFor(profile::isFinishing);

        assertEquals("patrick", serverContacts().getAsJsonObject("user").get("username").getAsString());
        assertEquals("patrick", Toymail.currentUser.getUsername());
    }

    @Test
    public void shortOrTakenUsernameIsRefused() {
        ApiCall<Responses.Ok> other = new ApiCall<>();
        ToymailApi2.signUp("sam@mail.example", "secret-123!", "samuel", other);
        other.get();
        EditProfileActivity profile = fromSettings(inbox("pat"), R.id.settings_item_profile);
        EditText name = profile.findViewById(R.id.etName);

        name.setText("sam");
        profile.findViewById(R.id.nav_right_button).performClick();
        assertEquals(R.drawable.ic_username_error, icon(profile));
        assertEquals(profile.getString(R.string.username_error), okDialogTitle());
        dialog().dismiss();

        name.setText("samuel");
        profile.findViewById(R.id.nav_right_button).performClick();
        waitFor(() -> dialog().isShowing());
        assertEquals(profile.getString(R.string.username_error), okDialogTitle());
        assertEquals(R.drawable.ic_username_error, icon(profile));
        assertFalse(profile.isFinishing());
        assertEquals("pat", serverContacts().getAsJsonObject("user").get("username").getAsString());
    }

    @Test
    public void nameClipAndPhotoAreUploaded() throws Exception {
        EditProfileActivity profile = fromSettings(inbox("pat"), R.id.settings_item_profile);
        profile.findViewById(R.id.edit_profile_record).performClick();
        EditRecordActivity record = next(profile);
        holdToRecord(record);
        record.findViewById(R.id.edit_record_button_done).performClick();
        waitFor(record::isFinishing);
        returnResult(record, profile);
        File clip = new File(profile.getCacheDir(), "namerecord.3gp");
        assertEquals(clip, ((AudioPlayerWidget) profile.findViewById(R.id.edit_profile_name_player)).getFile());

        profile.findViewById(R.id.ivUserAvatar).performClick();
        pickPhoto(profile);
        waitFor(() -> Toymail.currentUser.getPhoto() != null);

        JsonObject user = serverContacts().getAsJsonObject("user");
        assertArrayEquals(Files.readAllBytes(clip.toPath()), download(user.get("record").getAsString()));
        assertNotNull(user.get("photo").getAsString());
    }

    private static int icon(EditProfileActivity profile) {
        ImageView icon = profile.findViewById(R.id.username_icon);
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    private String okDialogTitle() {
        return ((TextView) dialog().findViewById(R.id.title)).getText().toString();
    }
}
