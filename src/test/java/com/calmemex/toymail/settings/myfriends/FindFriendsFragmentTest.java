package com.calmemex.toymail.settings.myfriends;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.calmemex.chat.R;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindFriendsFragmentTest extends FriendsServerTest {

    @Test
    public void suggestsMembersFromPhoneContactsAndFacebook() {
        account("carl");
        facebookAccount("bob@fb.example", "fb-token-bob");
        facebookAccount("pat@fb.example", "fb-token-pat");
        phoneContacts.email("Carl", "carl@mail.example").email("Zoe", "zoe@nowhere.example").phone("Zoe", "555-0101");

        // The inbox's "add friends" button opens the hub on the find-friends tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class);
        intent.putExtra("paramShowAddFriends", true);
        FriendsActivity hub = Robolectric.buildActivity(FriendsActivity.class, intent).setup().get();
        ViewPager pager = hub.findViewById(R.id.friends_view_pager);
        assertEquals(1, pager.getCurrentItem());

        ListView suggestions = hub.findViewById(R.id.toymailers_list);
        waitFor("suggestions", () -> suggestions.getAdapter().getCount() > 0);
        assertTrue(shown(suggestions));
        assertTrue(shown(hub.findViewById(R.id.toymailers_contacts_title)));
        assertEquals(2, suggestions.getAdapter().getCount());
        assertEquals("Add", action(suggestions, "carl"));
        assertEquals("Add", action(suggestions, "bob@fb.example"));

        // With a Facebook token the hub offers the Facebook friends list.
        hub.findViewById(R.id.button_add_from_facebook).performClick();
        AddFriendsActivity facebook = follow(hub, AddFriendsActivity.class);
        assertEquals(4, facebook.getIntent().getIntExtra("paramAddType", 0));
        ListView list = facebook.findViewById(R.id.list);
        waitFor("facebook friends", () -> list.getAdapter().getCount() > 0);
        assertEquals("Add", action(list, "bob@fb.example"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void withoutTheContactsPermissionItAsksAndExplainsADenial() {
        account("pat");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class);
        intent.putExtra("paramShowAddFriends", true);
        FriendsActivity hub = Robolectric.buildActivity(FriendsActivity.class, intent).setup().get();
        // No contacts to read and no Facebook token: no suggestions.
        waitFor("no suggestions", () -> !shown(hub.findViewById(R.id.toymailers_contacts_progressbar)));
        assertFalse(shown(hub.findViewById(R.id.toymailers_list)));

        hub.findViewById(R.id.button_add_from_contacts).performClick();
        DexterActivity ask = follow(hub, DexterActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        waitFor("the explanation", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Toymail needs access to your contacts to invite them.", ShadowToast.getTextOfLatestToast());
        for (Intent started; (started = shadowOf(hub).getNextStartedActivity()) != null; ) {
            assertFalse(new ComponentName(hub, AddFriendsActivity.class).equals(started.getComponent()));
        }
    }
}
