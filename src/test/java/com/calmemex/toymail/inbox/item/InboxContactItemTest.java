package com.calmemex.toymail.inbox.item;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calmemex.chat.R;
import com.calmemex.toymail.SignedInTest;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.history.MessageHistoryActivity;
import com.calmemex.toymail.model.Message;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.calmemex.toymail.UserSteps.hold;
import static com.calmemex.toymail.UserSteps.nextStarted;
import static com.calmemex.toymail.UserSteps.pass;
import static com.calmemex.toymail.UserSteps.release;
import static com.calmemex.toymail.UserSteps.showsImage;
import static com.calmemex.toymail.UserSteps.soundsLast;
import static com.calmemex.toymail.UserSteps.tap;
import static com.calmemex.toymail.UserSteps.toast;
import static com.calmemex.toymail.UserSteps.waitUntil;
import static com.calmemex.toymail.inbox.InboxScreen.badge;
import static com.calmemex.toymail.inbox.InboxScreen.inboxWith;
import static com.calmemex.toymail.inbox.InboxScreen.launchInbox;
import static com.calmemex.toymail.inbox.InboxScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxContactItemTest extends SignedInTest {

    @Test
    public void tapTheAvatarToPlayTheUnreadMessagesThenToOpenTheHistory() {
        signedIn("pat");
        String ann = createKid("Ann");
        String first = server.kidSendsMessage(ann, AppPreferences.getUserId(), new byte[]{1});
        String second = server.kidSendsMessage(ann, AppPreferences.getUserId(), new byte[]{2});
        soundsLast(1000);
        Activity inbox = launchInbox();
        ListView list = inboxWith(inbox, 1);
        assertEquals("2", badge(list, "ANN"));

        tap(row(list, "ANN").findViewById(R.id.inbox_item_avatar));
        waitUntil("both messages played", () -> Toymail.realm.where(Message.class).equalTo("unread", true).count() == 0);
        assertEquals("", badge(list, "ANN"));
        assertNull(nextStarted());
        sync();
        assertFalse(Toymail.realm.where(Message.class).equalTo("id", first).findFirst().isUnread());
        assertFalse(Toymail.realm.where(Message.class).equalTo("id", second).findFirst().isUnread());

        tap(row(list, "ANN").findViewById(R.id.inbox_item_avatar));
        Intent history = nextStarted();
        assertEquals(MessageHistoryActivity.class.getName(), history.getComponent().getClassName());
    }

    @Test
    public void holdTheAvatarToRecordThenTapToSend() {
        signedIn("pat");
        String ann = createKid("Ann");
        soundsLast(2000);
        Activity inbox = launchInbox();
        ListView list = inboxWith(inbox, 1);
        InboxContactItem annRow = row(list, "ANN");
        View avatar = annRow.findViewById(R.id.inbox_item_avatar);

        long down = hold(avatar);
        assertTrue(annRow.isRecording());
        audio("recording.3gp"); // what the microphone recorded
        pass(2000);
        release(avatar, down);
        ViewGroup overlay = inbox.findViewById(R.id.inbox_item_animation_overlay);
        assertTrue(showsImage(inbox.findViewById(R.id.inbox_item_animation_overlay), R.drawable.ic_send));
        assertFalse(annRow.isRecording());
        assertTrue(annRow.isSendReady());

        tap(avatar);
        waitUntil("the send view gone after the check mark", () -> !annRow.isSending() && overlay.getChildCount() == 0);

        sync();
        Message sent = Toymail.realm.where(Message.class).equalTo("recipient", ann).findFirst();
        assertNotNull(sent);
        assertEquals(AppPreferences.getUserId(), sent.getSender());
    }

    @Test
    public void backWhileRecordingDropsTheRecordingAndStays() {
        signedIn("pat");
        createKid("Ann");
        Activity inbox = launchInbox();
        ListView list = inboxWith(inbox, 1);
        InboxContactItem annRow = row(list, "ANN");

        hold(annRow.findViewById(R.id.inbox_item_avatar));
        assertTrue(annRow.isRecording());
        inbox.onBackPressed();

        assertFalse(annRow.isRecording());
        assertFalse(inbox.isFinishing());
        inbox.onBackPressed();
        assertTrue(inbox.isFinishing());
    }

    @Test
    public void withoutTheMicrophonePermissionNothingIsRecorded() {
        signedIn("pat");
        createKid("Ann");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Activity inbox = launchInbox();
        InboxContactItem annRow = row(inboxWith(inbox, 1), "ANN");

        hold(annRow.findViewById(R.id.inbox_item_avatar));

        assertFalse(annRow.isRecording());
        assertEquals(inbox.getString(R.string.noRecordPermision), toast());
    }
}
