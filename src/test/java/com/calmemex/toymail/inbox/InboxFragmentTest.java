package com.calmemex.toymail.inbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calmemex.chat.R;
import com.calmemex.toymail.SignedInTest;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.history.MessageHistoryActivity;
import com.calmemex.toymail.inbox.item.InboxButtonItem;
import com.calmemex.toymail.settings.myfriends.FriendsActivity;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.calmemex.toymail.UserSteps.launch;
import static com.calmemex.toymail.inbox.InboxScreen.badge;
import static com.calmemex.toymail.inbox.InboxScreen.inboxWith;
import static com.calmemex.toymail.inbox.InboxScreen.launchInbox;
import static com.calmemex.toymail.inbox.InboxScreen.row;
import static com.calmemex.toymail.UserSteps.nextStarted;
import static com.calmemex.toymail.UserSteps.tap;
import static com.calmemex.toymail.UserSteps.toast;
import static com.calmemex.toymail.UserSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest extends SignedInTest {

    @Test
    public void listsKidsAndFriendsWithUnreadBadges() {
        Other bob = otherUser("bob");
        String max = as(bob.session, () -> createKid("Max"));
        signedIn("pat");
        String ann = createKid("Ann");
        askFriend(bob, "pat");
        ApiCall<Responses.Ok> accept = new ApiCall<>();
        ToymailApi2.updateFriendStatus(bob.id, 1, accept);
        accept.get();
        server.kidSendsMessage(ann, AppPreferences.getUserId(), new byte[]{1});
        server.kidSendsMessage(ann, AppPreferences.getUserId(), new byte[]{2});
        server.kidSendsMessage(max, AppPreferences.getUserId(), new byte[]{3});

        Activity inbox = launchInbox();
        ListView list = inboxWith(inbox, 3);

        assertEquals("2", badge(list, "ANN"));
        assertEquals("1", badge(list, "MAX"));
        assertEquals("", badge(list, "BOB"));
        assertTrue(list.getChildAt(3) instanceof InboxButtonItem);
        assertEquals(View.GONE, inbox.findViewById(R.id.inbox_btn_notifications).getVisibility());
    }

    @Test
    public void tapsOpenTheHistoryAndTheAddToyOrFriendDialog() {
        signedIn("pat");
        String ann = createKid("Ann");
        Activity inbox = launchInbox();
        ListView list = inboxWith(inbox, 1);

        tap(row(list, "ANN").findViewById(R.id.inbox_item_name));
        Intent history = nextStarted();
        assertEquals(MessageHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(ann, history.getStringExtra("param_history_contact_id"));

        tap(list.getChildAt(1).findViewById(R.id.inbox_item_name));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.button_add_friends).performClick();
        Intent friends = nextStarted();
        assertEquals(FriendsActivity.class.getName(), friends.getComponent().getClassName());
        assertTrue(friends.getBooleanExtra("paramShowAddFriends", false));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void failedSyncShowsAnError() {
        signedIn("pat");
        server.stop();

        Activity inbox = launch();

        waitUntil("an error toast", () -> toast() != null);
        assertEquals(inbox.getString(R.string.inboxErrorShort), toast());
        assertEquals(1, ((ListView) inbox.findViewById(R.id.list)).getAdapter().getCount());
    }
}
