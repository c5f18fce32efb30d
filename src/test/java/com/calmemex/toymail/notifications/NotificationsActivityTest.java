package com.calmemex.toymail.notifications;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.SignedInTest;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Contact;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Toy;
import com.calmemex.toymail.settings.myfriends.reviewrequest.ReviewFriendRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.calmemex.toymail.UserSteps.follow;
import static com.calmemex.toymail.UserSteps.nextStarted;
import static com.calmemex.toymail.UserSteps.tap;
import static com.calmemex.toymail.UserSteps.toast;
import static com.calmemex.toymail.UserSteps.waitUntil;
import static com.calmemex.toymail.inbox.InboxScreen.inboxWith;
import static com.calmemex.toymail.inbox.InboxScreen.launchInbox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest extends SignedInTest {

    /** Starts the app and opens the notifications from the inbox's bell once it shows. */
    private static NotificationsActivity openNotifications(int contacts) {
        Activity inbox = launchInbox();
        inboxWith(inbox, contacts);
        View bell = inbox.findViewById(R.id.inbox_btn_notifications);
        waitUntil("the bell", () -> bell.getVisibility() == View.VISIBLE);
        tap(bell);
        return follow(inbox, NotificationsActivity.class);
    }

    /** The names on the shown rows. */
    private static List<String> names(Activity notifications) {
        ListView list = notifications.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static Friend friend(String id) {
        return Toymail.realm.where(Friend.class).equalTo("id", id).findFirst();
    }

    @Test
    public void acceptAFriendRequestBesideALowBatteryToy() {
        Other bob = otherUser("bob");
        signedIn("pat");
        String ann = createKid("Ann");
        sync();
        Toy toy = (Toy) Toymail.realm.where(Kid.class).equalTo("id", ann).findFirst().getToys().get(0);
        server.reportBattery(toy.getId(), "low");
        askFriend(bob, "pat");

        NotificationsActivity notifications = openNotifications(1);
        assertEquals(List.of("bob", "Ann"), names(notifications));

        tap(((ListView) notifications.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.btActionAccept));

        waitUntil("bob's row gone", () -> names(notifications).equals(List.of("Ann")));
        Intent review = nextStarted();
        assertEquals(ReviewFriendRequestActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(bob.id, review.getStringExtra("paramFriendId"));
        assertEquals(1, review.getIntExtra("paramRequestType", 0));
        sync();
        assertEquals(Friend.RegisterStatus.ACCEPTED, friend(bob.id).getRegistered());
        assertNotNull(Toymail.realm.where(Contact.class).equalTo("id", bob.id).findFirst());
    }

    @Test
    public void rejectTheOnlyRequestAndTheScreenCloses() {
        Other bob = otherUser("bob");
        signedIn("pat");
        askFriend(bob, "pat");
        NotificationsActivity notifications = openNotifications(0);

        tap(((ListView) notifications.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.btActionReject));

        waitUntil("the screen closed", notifications::isFinishing);
        assertEquals(Friend.RegisterStatus.NOT_FRIEND, friend(bob.id).getRegistered());
        assertNull(nextStarted());
        sync();
        assertNull(friend(bob.id));
    }

    @Test
    public void anAnswerThatCannotReachTheServerKeepsTheRequest() {
        Other bob = otherUser("bob");
        signedIn("pat");
        askFriend(bob, "pat");
        NotificationsActivity notifications = openNotifications(0);
        server.stop();

        tap(((ListView) notifications.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.btActionAccept));

        waitUntil("an error toast", () -> toast() != null);
        assertEquals(notifications.getString(R.string.networkErrorShort), toast());
        assertEquals(List.of("bob"), names(notifications));
        assertFalse(notifications.isFinishing());
        assertEquals(Friend.RegisterStatus.RECEIVED, friend(bob.id).getRegistered());
    }
}
