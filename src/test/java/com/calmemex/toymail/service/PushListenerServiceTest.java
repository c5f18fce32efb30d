package com.calmemex.toymail.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.calmemex.toymail.SignedInTest;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.settings.myfriends.reviewrequest.ReviewFriendRequestActivity;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.calmemex.toymail.UserSteps.leave;
import static com.calmemex.toymail.UserSteps.nextStarted;
import static com.calmemex.toymail.UserSteps.waitUntil;
import static com.calmemex.toymail.inbox.InboxScreen.badge;
import static com.calmemex.toymail.inbox.InboxScreen.inboxWith;
import static com.calmemex.toymail.inbox.InboxScreen.launchInbox;
import static com.calmemex.toymail.inbox.InboxScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushListenerServiceTest extends SignedInTest {

    /**
     * Google Cloud Messaging delivers a push with these key/value pairs to the app; then the open
     * inbox syncs again, as after every push.
     */
    private static void push(String... data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushListenerService.class);
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        String since = AppPreferences.getSince();
        Robolectric.buildService(PushListenerService.class, intent).create().startCommand(0, 1);
        waitUntil("the inbox synced after the push", () -> !since.equals(AppPreferences.getSince()));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The text of the notification shown (each one replaces the one before). */
    private static String shownText() {
        assertEquals(1, notifications().size());
        return notifications().getNotification(0).extras.getString(Notification.EXTRA_TEXT);
    }

    /** Taps the notification shown; returns the screen it opens. */
    private static Intent tapNotification() throws PendingIntent.CanceledException {
        notifications().getNotification(0).contentIntent.send();
        return nextStarted();
    }

    @Test
    public void pushesWhileTheAppIsAwayBecomeNotifications() throws Exception {
        signedIn("pat");
        Activity inbox = launchInbox();
        inboxWith(inbox, 0);
        leave(inbox);

        push("type", "NEW_MESSAGE", "sender", "Ann");
        assertEquals("New message from Ann", shownText());
        Intent open = tapNotification();
        assertEquals(ToymailActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        push("type", "NEW_FRIEND_REQUEST", "sender", "bob");
        assertEquals("You have a new friend request.", shownText());

        push("type", "FRIEND_CONFIRMATION", "id", "bob-id", "name", "bob");
        assertEquals("bob accepted your friend request.", shownText());
        Intent review = tapNotification();
        assertEquals(ReviewFriendRequestActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("bob-id", review.getStringExtra("paramFriendId"));
        assertEquals(2, review.getIntExtra("paramRequestType", 0));

        push("type", "TOY_PICKED_UP", "name", "Ann");
        assertEquals("Ann picked up the toy.", shownText());
    }

    @Test
    public void pushesWhileTheInboxIsShownUpdateItOrOpenTheirScreen() {
        Other bob = otherUser("bob");
        signedIn("pat");
        String ann = createKid("Ann");
        Activity inbox = launchInbox();
        ListView list = inboxWith(inbox, 1);

        server.kidSendsMessage(ann, AppPreferences.getUserId(), new byte[]{1});
        push("type", "NEW_MESSAGE", "sender", "Ann");
        waitUntil("Ann's unread badge", () -> "1".equals(badge(list, "ANN")));
        assertEquals(0, notifications().size());

        ApiCall<Responses.Ok> ask = new ApiCall<>();
        ToymailApi2.updateFriendStatus(bob.id, 0, ask);
        ask.get();
        as(bob.session, () -> {
            ApiCall<Responses.Ok> accept = new ApiCall<>();
            ToymailApi2.updateFriendStatus(AppPreferences.getUserId(), 1, accept);
            return accept.get();
        });
        push("type", "FRIEND_CONFIRMATION", "id", bob.id, "name", "bob");
        Intent review = nextStarted();
        assertEquals(ReviewFriendRequestActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(bob.id, review.getStringExtra("paramFriendId"));
        assertEquals(2, review.getIntExtra("paramRequestType", 0));
        inboxWith(inbox, 2);
        assertNotNull(row(list, "BOB"));

        push("type", "TOY_PICKED_UP", "name", "Ann");
        assertEquals("Ann picked up the toy.", shownText());
    }

    @Test
    public void theInboxRegistersTheAppForPushesOnce() {
        signedIn("pat");
        Activity inbox = launchInbox();
        inboxWith(inbox, 0);
        waitUntil("a push registration started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);

        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Robolectric.buildIntentService(PushRegistrationIntentService.class, registration).create().handleIntent();

        String token = AppPreferences.getPushToken();
        assertNotNull(token);
        waitUntil("the token on the server", () -> token.equals(server.pushToken(AppPreferences.getUserId())));
    }
}
