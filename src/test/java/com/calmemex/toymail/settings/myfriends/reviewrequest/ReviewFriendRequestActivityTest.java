package com.calmemex.toymail.settings.myfriends.reviewrequest;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.service.PushListenerService;
import com.calmemex.toymail.settings.myfriends.FriendsServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewFriendRequestActivityTest extends FriendsServerTest {

    @Test
    public void reviewTheNewFriendFromThePushNotification() {
        String bobId = account("bob");
        createKid("Ann");
        String patId = account("pat");
        friendAction(bobId, 0);
        as("bob", () -> friendAction(patId, 1));

        // Bob's acceptance arrives as a push while the app is in the background.
        ToymailActivity.isInForeground = false;
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, PushListenerService.class)
                .putExtra("type", "FRIEND_CONFIRMATION").putExtra("id", bobId).putExtra("name", "bob");
        Robolectric.buildService(PushListenerService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("bob accepted your friend request.", shadowOf(notification).getContentText().toString());

        sync(); // the app's other screens have stored the new friend by then
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ReviewFriendRequestActivity review = Robolectric.buildActivity(ReviewFriendRequestActivity.class, open).setup().get();
        ListView list = review.findViewById(R.id.list);
        waitFor("bob and his kid", () -> row(list, "bob") != null && row(list, "Ann") != null);
        assertEquals("bob accepted your friend request!", text(review, R.id.review_friend_title));
        assertTrue(((Switch) row(list, "bob").findViewById(R.id.enabled_switch)).isChecked());
        assertTrue(((Switch) row(list, "Ann").findViewById(R.id.enabled_switch)).isChecked());

        review.findViewById(R.id.button_ok).performClick();
        assertTrue(review.isFinishing());
    }
}
