package com.calmemex.toymail.settings.myfriends;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.settings.myfriends.reviewrequest.ReviewFriendRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest extends FriendsServerTest {

    @Test
    public void hubShowsThreeTabsAndTheSyncedFriends() {
        account("bob");
        account("dan");
        String patId = account("pat");
        as("bob", () -> friendAction(patId, 0));

        // SettingsActivity opens the hub with no extras.
        FriendsActivity hub = Robolectric.buildActivity(FriendsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class)).setup().get();
        TabLayout tabs = hub.findViewById(R.id.friends_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("My friends", tabs.getTabAt(0).getText().toString());
        assertEquals("Find friends", tabs.getTabAt(1).getText().toString());
        assertEquals("Manage", tabs.getTabAt(2).getText().toString());
        ViewPager pager = hub.findViewById(R.id.friends_view_pager);
        assertEquals(0, pager.getCurrentItem());

        // onResume synced the contacts: bob's request is in the store and on the first tab.
        waitFor("bob's request", () -> Toymail.realm.where(Friend.class).findFirst() != null);
        ListView list = pager.findViewById(R.id.list);
        assertEquals("Accept", action(list, "bob"));

        // After a push the push service asks the hub to sync again.
        as("dan", () -> friendAction(patId, 0));
        LocalBroadcastManager.getInstance(hub).sendBroadcast(new Intent("GetContactsService"));
        waitFor("dan's request", () -> row(list, "dan") != null);
        assertEquals("Accept", action(list, "dan"));
    }

    @Test
    public void myFriendsUnfriendCancelAcceptAndReject() {
        String bobId = account("bob"), carlId = account("carl"), danId = account("dan"), eveId = account("eve");
        String patId = account("pat");
        as("bob", () -> friendAction(patId, 0));
        friendAction(bobId, 1);
        friendAction(carlId, 0);
        as("dan", () -> friendAction(patId, 0));
        as("eve", () -> friendAction(patId, 0));

        FriendsActivity hub = Robolectric.buildActivity(FriendsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class)).setup().get();
        waitFor("four friends", () -> Toymail.realm.where(Friend.class).count() == 4);
        ListView list = hub.findViewById(R.id.list);
        assertEquals("Unfriend", action(list, "bob"));
        assertEquals("Pending", action(list, "carl"));
        assertEquals("Accept", action(list, "dan"));

        tapAction(list, "bob");
        assertEquals("Do you really want to unfriend bob?", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.tvTitle));
        tapInDialog(R.id.buttonUnfriend);
        waitFor("bob gone", () -> row(list, "bob") == null);
        assertEquals(Friend.RegisterStatus.NOT_FRIEND, relationTo("bob", bobId));

        tapAction(list, "carl");
        tapInDialog(R.id.buttonRevoke);
        waitFor("carl gone", () -> row(list, "carl") == null);
        assertEquals(Friend.RegisterStatus.NOT_FRIEND, relationTo("carl", carlId));

        tapAction(list, "dan");
        tapInDialog(R.id.buttonAccept);
        waitFor("dan a friend", () -> "Unfriend".equals(action(list, "dan")));
        assertEquals(Friend.RegisterStatus.ACCEPTED, relationTo("dan", danId));
        Intent review = shadowOf(hub).getNextStartedActivity();
        assertEquals(ReviewFriendRequestActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(danId, review.getStringExtra("paramFriendId"));
        assertEquals(1, review.getIntExtra("paramRequestType", 0));

        tapAction(list, "eve");
        tapInDialog(R.id.tvReject);
        waitFor("eve gone", () -> row(list, "eve") == null);
        assertEquals(Friend.RegisterStatus.NOT_FRIEND, relationTo("eve", eveId));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void answeringAWithdrawnRequestFailsWithAMessage() {
        String danId = account("dan");
        String patId = account("pat");
        as("dan", () -> friendAction(patId, 0));
        FriendsActivity hub = Robolectric.buildActivity(FriendsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class)).setup().get();
        ListView list = hub.findViewById(R.id.list);
        waitFor("dan's request", () -> row(list, "dan") != null);
        as("dan", () -> friendAction(patId, 3));

        tapAction(list, "dan");
        tapInDialog(R.id.buttonAccept);
        waitFor("the error", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Network error. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("Accept", action(list, "dan"));
        assertEquals(Friend.RegisterStatus.RECEIVED,
                Toymail.realm.where(Friend.class).equalTo("id", danId).findFirst().getRegistered());
        assertNull(shadowOf(hub).getNextStartedActivity());
    }
}
