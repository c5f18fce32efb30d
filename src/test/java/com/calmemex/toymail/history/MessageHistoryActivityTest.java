package com.calmemex.toymail.history;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.SignedInTest;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Message;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.file.Files;

import static com.calmemex.toymail.UserSteps.follow;
import static com.calmemex.toymail.UserSteps.hold;
import static com.calmemex.toymail.UserSteps.nextStarted;
import static com.calmemex.toymail.UserSteps.open;
import static com.calmemex.toymail.UserSteps.pass;
import static com.calmemex.toymail.UserSteps.release;
import static com.calmemex.toymail.UserSteps.showsImage;
import static com.calmemex.toymail.UserSteps.soundsLast;
import static com.calmemex.toymail.UserSteps.swipeLeft;
import static com.calmemex.toymail.UserSteps.tap;
import static com.calmemex.toymail.UserSteps.toast;
import static com.calmemex.toymail.UserSteps.waitUntil;
import static com.calmemex.toymail.inbox.InboxScreen.inboxWith;
import static com.calmemex.toymail.inbox.InboxScreen.launchInbox;
import static com.calmemex.toymail.inbox.InboxScreen.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageHistoryActivityTest extends SignedInTest {

    /** Starts the app and opens the history of the contact called name from its inbox row. */
    private static MessageHistoryActivity openHistory(String name, int contacts) {
        Activity inbox = launchInbox();
        ListView list = inboxWith(inbox, contacts);
        tap(row(list, name).findViewById(R.id.inbox_item_name));
        return follow(inbox, MessageHistoryActivity.class);
    }

    /** The shown message rows of the history, newest first (date headers left out). */
    private static View messageRow(MessageHistoryActivity history, int index) {
        ListView list = history.findViewById(R.id.history_list);
        waitUntil("message row " + index, () -> rowsWith(list, R.id.message_history_item_play).length > index);
        return rowsWith(list, R.id.message_history_item_play)[index];
    }

    private static View[] rowsWith(ListView list, int id) {
        return java.util.stream.IntStream.range(0, list.getChildCount()).mapToObj(list::getChildAt)
                .filter(row -> row.findViewById(id) != null).toArray(View[]::new);
    }

    private static Message message(String id) {
        return Toymail.realm.where(Message.class).equalTo("id", id).findFirst();
    }

    private static boolean hidden(String id) {
        return Toymail.realm.where(Message.class).equalTo("id", id).equalTo("hidden", true).count() == 1;
    }

    @Test
    public void playAMessageAndItIsMarkedRead() {
        signedIn("pat");
        String ann = createKid("Ann");
        String id = server.kidSendsMessage(ann, AppPreferences.getUserId(), new byte[]{5, 6, 7});
        soundsLast(1500);
        MessageHistoryActivity history = openHistory("ANN", 1);
        TextView badge = history.findViewById(R.id.inbox_item_badge);
        assertEquals("Ann", ((TextView) history.findViewById(R.id.history_name)).getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        tap(messageRow(history, 0).findViewById(R.id.message_history_item_play));

        waitUntil("the message read", () -> !message(id).isUnread());
        assertEquals(View.INVISIBLE, badge.getVisibility());
        sync();
        assertFalse(message(id).isUnread());
    }

    @Test
    public void loveUnloveShareAndHideAMessage() throws Exception {
        signedIn("pat");
        String ann = createKid("Ann");
        String id = server.kidSendsMessage(ann, AppPreferences.getUserId(), new byte[]{5, 6, 7});
        // a messaging app on the phone that takes audio
        ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.Share");
        IntentFilter takesAudio = new IntentFilter(Intent.ACTION_SEND);
        takesAudio.addCategory(Intent.CATEGORY_DEFAULT);
        takesAudio.addDataType("audio/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(messenger, takesAudio);
        MessageHistoryActivity history = openHistory("ANN", 1);

        tap(messageRow(history, 0).findViewById(R.id.message_history_item_checkbox_fav));
        waitUntil("loved", () -> message(id).isLoved());
        sync();
        assertTrue(message(id).isLoved());
        CheckBox love = messageRow(history, 0).findViewById(R.id.message_history_item_checkbox_fav);
        assertTrue(love.isChecked());
        tap(love);
        waitUntil("unloved", () -> !message(id).isLoved());
        sync();
        assertFalse(message(id).isLoved());

        tap(messageRow(history, 0).findViewById(R.id.message_history_item_iv_share));
        waitUntil("the share chooser", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        Uri audio = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.calmemex.chat/messages/toymailMessage.mp3", audio.toString());
        assertArrayEquals(new byte[]{5, 6, 7}, Files.readAllBytes(new File(history.getCacheDir(), "toymailMessage.mp3").toPath()));

        View row = messageRow(history, 0);
        swipeLeft(row.findViewById(R.id.swipelist_frontview));
        tap(row.findViewById(R.id.message_history_item_iv_delete));
        waitUntil("the message hidden", () -> hidden(id));
        waitUntil("the empty history", () -> history.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        sync();
        assertTrue(hidden(id));
    }

    /** Holds the record button for two seconds while the microphone records, then lets go. */
    private static void record(MessageHistoryActivity history) {
        View button = history.findViewById(R.id.inbox_item_avatar);
        long down = hold(button);
        assertEquals(View.VISIBLE, history.findViewById(R.id.screen).getVisibility());
        audio("recording.3gp"); // what the microphone recorded
        pass(2000);
        release(button, down);
    }


    /** Whether the send button shows over the record button. */
    private static boolean sendButtonShown(Activity history) {
        return showsImage(history.findViewById(R.id.inbox_item_animation_overlay), R.drawable.ic_send);
    }

    @Test
    public void recordAndSendAVoiceMessage() {
        signedIn("pat");
        String ann = createKid("Ann");
        soundsLast(2000);
        MessageHistoryActivity history = openHistory("ANN", 1);
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_text).getVisibility());

        record(history);
        assertTrue(sendButtonShown(history));
        tap(history.findViewById(R.id.inbox_item_avatar));

        messageRow(history, 0);
        assertEquals(View.INVISIBLE, history.findViewById(R.id.empty_text).getVisibility());
        Message message = Toymail.realm.where(Message.class).equalTo("recipient", ann).findFirst();
        assertEquals(AppPreferences.getUserId(), message.getSender());
        waitUntil("the send view gone", () -> ((ViewGroup) history.findViewById(R.id.inbox_item_animation_overlay)).getChildCount() == 0);
    }

    @Test
    public void aTooShortRecordingIsDropped() {
        signedIn("pat");
        createKid("Ann");
        MessageHistoryActivity history = openHistory("ANN", 1);
        View button = history.findViewById(R.id.inbox_item_avatar);
        // The recording's length is read off its ring's animation: frames now come only as time
        // passes, instead of Robolectric running animations to their end at once.
        ShadowChoreographer.setPaused(true);

        long down = hold(button);
        audio("recording.3gp");
        pass(100);
        release(button, down);
        pass(300);

        assertFalse(sendButtonShown(history));
        assertEquals(View.INVISIBLE, history.findViewById(R.id.screen).getVisibility());
        tap(button);
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void aFailedSendKeepsTheRecordingForAnotherTry() {
        signedIn("pat");
        createKid("Ann");
        soundsLast(2000);
        MessageHistoryActivity history = openHistory("ANN", 1);
        record(history);
        server.stop();

        tap(history.findViewById(R.id.inbox_item_avatar));

        waitUntil("an error toast", () -> toast() != null);
        assertEquals(history.getString(R.string.sendMessageErrorShort), toast());
        assertTrue(sendButtonShown(history));
        history.onBackPressed();
        pass(400);
        assertFalse(sendButtonShown(history));
        assertFalse(history.isFinishing());
    }

    @Test
    public void loveWhileOfflineIsUndone() {
        signedIn("pat");
        String ann = createKid("Ann");
        String id = server.kidSendsMessage(ann, AppPreferences.getUserId(), new byte[]{5});
        MessageHistoryActivity history = openHistory("ANN", 1);
        CheckBox love = messageRow(history, 0).findViewById(R.id.message_history_item_checkbox_fav);
        shadowOf((ConnectivityManager) history.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tap(love);

        assertFalse(love.isChecked());
        assertEquals(history.getString(R.string.networkErrorShort), toast());
        assertFalse(message(id).isLoved());
    }

    @Test
    public void historyOfAContactNoLongerThereCloses() {
        signedIn("pat");
        sync();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageHistoryActivity.class);
        intent.putExtra("param_history_contact_id", "gone");

        Activity history = open(intent);

        assertTrue(history.isFinishing());
        assertEquals(history.getString(R.string.contact_not_found), toast());
    }
}
