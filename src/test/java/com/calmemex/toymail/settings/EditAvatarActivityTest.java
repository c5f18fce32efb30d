package com.calmemex.toymail.settings;

import android.app.Activity;
import android.net.Uri;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.login.FirstSetupWelcomeActivity;
import com.calmemex.toymail.login.NewUserSetupDoneActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditAvatarActivityTest extends AppTest {

    @Test
    public void firstTimeAvatarThenNameClip() throws Exception {
        EditAvatarActivity avatar = firstTimeAvatar();

        pickPhoto(avatar);
        waitFor(avatar::isFinishing);
        EditRecordActivity record = next(avatar);
        assertTrue(record.getIntent().getBooleanExtra("paramUser", false));
        assertTrue(record.getIntent().getBooleanExtra("paramModal", false));
        holdToRecord(record);
        record.findViewById(R.id.edit_record_button_done).performClick();
        waitFor(record::isFinishing);

        assertEquals(NewUserSetupDoneActivity.class.getName(), started(record));
        JsonObject user = serverContacts().getAsJsonObject("user");
        assertFalse(user.get("photo").isJsonNull());
        assertFalse(user.get("record").isJsonNull());
        assertTrue(Toymail.currentUser.getPhoto() != null);
    }

    @Test
    public void aGalleryPictureWithoutAFilePathIsCroppedToo() throws Exception {
        EditAvatarActivity avatar = firstTimeAvatar();
        Uri picture = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picture, new FileInputStream(galleryPhoto()));

        pickPhoto(avatar, picture);
        waitFor(avatar::isFinishing);
        assertEquals(EditRecordActivity.class.getName(), started(avatar));
    }

    @Test
    public void skippingThePhotoGoesOnToTheNameClip() {
        EditAvatarActivity avatar = firstTimeAvatar();
        Activity select = next(avatar);
        select.findViewById(R.id.nav_cancel_button).performClick(); // "Skip"
        returnResult(select, avatar);

        assertTrue(avatar.isFinishing());
        assertEquals(EditRecordActivity.class.getName(), started(avatar));
        assertNull(serverContacts().getAsJsonObject("user").get("photo"));
    }

    /** A new user starts the app and goes from the first-time welcome to the avatar screen. */
    private EditAvatarActivity firstTimeAvatar() {
        signUpAndIn("pat");
        sync();
        ToymailActivity home = launch();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        FirstSetupWelcomeActivity welcome = next(home);
        welcome.findViewById(R.id.button_ok).performClick();
        return next(welcome);
    }
}
