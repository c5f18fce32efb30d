package com.calmemex.toymail.settings.myfriends.manage;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.settings.myfriends.FriendsActivity;
import com.calmemex.toymail.settings.myfriends.FriendsServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ManageFriendsFragmentTest extends FriendsServerTest {

    @Test
    public void blockAndUnblockAFriend() {
        String bobId = account("bob");
        String annId = createKid("Ann");
        String patId = account("pat");
        friendAction(bobId, 0);
        as("bob", () -> friendAction(patId, 1));

        FriendsActivity hub = Robolectric.buildActivity(FriendsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class)).setup().get();
        ((TabLayout) hub.findViewById(R.id.friends_tabs)).getTabAt(2).select();
        waitFor("the manage tab", () -> manageList(hub) != null);
        ListView list = manageList(hub);
        waitFor("bob and his kid", () -> list.getAdapter().getCount() == 2);
        assertTrue(toggle(list, "Ann").isChecked());
        assertTrue(toggle(list, "bob").isChecked());

        // Blocking bob keeps him and his kids from reaching pat's family.
        tap(toggle(list, "bob"));
        waitFor("bob blocked", () -> bob().getBlocked() == 1);
        assertFalse(toggle(list, "bob").isChecked());
        try {
            server.kidSendsMessage(annId, patId, new byte[]{1});
            fail("a blocked kid reached pat");
        } catch (IllegalArgumentException expected) {
            assertEquals("contact-blocked", expected.getMessage());
        }

        tap(toggle(list, "bob"));
        waitFor("bob allowed", () -> bob().getBlocked() == 0);
        assertTrue(toggle(list, "bob").isChecked());
        assertNotNull(server.kidSendsMessage(annId, patId, new byte[]{1}));
    }

    private static ListView manageList(FriendsActivity hub) {
        ManageFriendsFragment tab = (ManageFriendsFragment) hub.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.friends_view_pager + ":2");
        return tab == null || tab.getView() == null ? null : (ListView) tab.getView().findViewById(R.id.list);
    }

    private static Switch toggle(ListView list, String name) {
        return row(list, name).findViewById(R.id.enabled_switch);
    }

    private static Friend bob() {
        return Toymail.realm.where(Friend.class).equalTo("name", "bob").findFirst();
    }
}
