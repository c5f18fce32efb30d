package com.calmemex.toymail.settings.myfriends;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.settings.myfriends.reviewrequest.ReviewFriendRequestActivity;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddFriendsActivityTest extends FriendsServerTest {

    /** The hub on its find-friends tab, as the inbox opens it. */
    private FriendsActivity findFriendsTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class);
        intent.putExtra("paramShowAddFriends", true);
        return Robolectric.buildActivity(FriendsActivity.class, intent).setup().get();
    }

    private static void search(AddFriendsActivity screen, String query) {
        EditText field = screen.findViewById(R.id.search);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchByUsername() {
        account("rob");
        account("robin");
        account("pat");
        FriendsActivity hub = findFriendsTab();
        hub.findViewById(R.id.button_add_by_username).performClick();
        AddFriendsActivity screen = follow(hub, AddFriendsActivity.class);
        assertTrue(shown(screen.findViewById(R.id.no_result_message)));

        search(screen, "ROB");
        ListView list = screen.findViewById(R.id.list);
        waitFor("results", () -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Add", action(list, "rob"));
        assertEquals("Add", action(list, "robin"));

        // The first back clears the search, the second leaves.
        screen.onBackPressed();
        assertEquals("", ((EditText) screen.findViewById(R.id.search)).getText().toString());
        assertTrue(shown(screen.findViewById(R.id.no_result_message)));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addAFriendAndAcceptARequestFromTheResults() {
        String robId = account("rob");
        String robinId = account("robin");
        String patId = account("pat");
        as("robin", () -> friendAction(patId, 0));
        AddFriendsActivity screen = Robolectric.buildActivity(AddFriendsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFriendsActivity.class)).setup().get();
        search(screen, "rob");
        ListView list = screen.findViewById(R.id.list);
        waitFor("results", () -> list.getAdapter().getCount() == 2);
        assertEquals("Accept", action(list, "robin"));

        tapAction(list, "rob");
        waitFor("request sent", () -> "Pending".equals(action(list, "rob")));
        assertEquals(Friend.RegisterStatus.PENDING, relationTo("rob", robId));
        waitFor("synced", () -> Toymail.realm.where(Friend.class).equalTo("id", robId).findFirst() != null);

        tapAction(list, "robin");
        tapInDialog(R.id.buttonAccept);
        waitFor("accepted", () -> "Unfriend".equals(action(list, "robin")));
        assertEquals(Friend.RegisterStatus.ACCEPTED, relationTo("robin", robinId));
        ReviewFriendRequestActivity review = follow(screen, ReviewFriendRequestActivity.class);
        assertEquals(robinId, review.getIntent().getStringExtra("paramFriendId"));
        assertEquals(Friend.RegisterStatus.ACCEPTED,
                Toymail.realm.where(Friend.class).equalTo("id", robinId).findFirst().getRegistered());
    }

    @Test
    public void searchByEmailAndInviteWhenNobodyMatches() {
        account("carl", "carl@mail.test");
        account("pat");
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        installApp("com.example.mail", mail);
        FriendsActivity hub = findFriendsTab();
        hub.findViewById(R.id.button_add_by_email).performClick();
        AddFriendsActivity screen = follow(hub, AddFriendsActivity.class);
        assertEquals("Add by email", text(screen, R.id.nav_title));

        search(screen, "carl@mail.test");
        ListView list = screen.findViewById(R.id.list);
        waitFor("carl", () -> list.getAdapter().getCount() == 1);
        assertEquals("Add", action(list, "carl"));

        search(screen, "nobody@mail.test");
        waitFor("no match", () -> shown(screen.findViewById(R.id.invite_friend_email_or_fb)));
        assertFalse(shown(list));
        screen.findViewById(R.id.invite_friend_email_or_fb).performClick();
        Intent invite = chosen(screen);
        assertEquals("mailto:nobody@mail.test", invite.getDataString());
        assertEquals(screen.getString(R.string.invite_text), invite.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inviteContactsByEmailOrSmsAndShareAnInvite() throws Exception {
        account("pat");
        phoneContacts.email("Zoe", "zoe@mail.test").phone("Zoe", "555-0101").phone("Yan", "555-0202");
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        installApp("com.example.mail", mail);
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addDataScheme("sms");
        installApp("com.example.sms", sms);
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addDataType("text/plain");
        installApp("com.example.share", share);

        FriendsActivity hub = findFriendsTab();
        hub.findViewById(R.id.button_add_from_contacts).performClick();
        AddFriendsActivity screen = follow(hub, AddFriendsActivity.class);
        assertEquals("Refer a friend", text(screen, R.id.nav_title));
        ListView list = screen.findViewById(R.id.list);
        waitFor("contacts", () -> list.getAdapter().getCount() == 2);
        assertEquals("Invite", action(list, "Zoe"));
        assertEquals("Invite", action(list, "Yan"));

        tapAction(list, "Zoe");
        assertEquals("mailto:zoe@mail.test", chosen(screen).getDataString());
        tapAction(list, "Yan");
        Intent text = chosen(screen);
        assertEquals("sms:555-0202", text.getDataString());
        assertEquals(screen.getString(R.string.invite_text), text.getStringExtra("sms_body"));

        // Nobody in the contacts matches: a general invite is offered.
        search(screen, "xavier");
        assertTrue(shown(screen.findViewById(R.id.inviteFriends)));
        screen.findViewById(R.id.inviteFriends).performClick();
        Intent invite = chosen(screen);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals(screen.getString(R.string.invite_text), invite.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aSearchNeedsAQueryAndAValidAddress() {
        account("pat");
        AddFriendsActivity byName = Robolectric.buildActivity(AddFriendsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFriendsActivity.class)).setup().get();
        search(byName, "");
        assertEquals("Type something to search for.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(byName.findViewById(R.id.no_result_message)));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFriendsActivity.class);
        intent.putExtra("paramAddType", 2);
        AddFriendsActivity byEmail = Robolectric.buildActivity(AddFriendsActivity.class, intent).setup().get();
        search(byEmail, "carl@mail");
        assertEquals("Invalid email", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.title));
        assertFalse(shown(byEmail.findViewById(R.id.progress_bar)));
        assertFalse(shown(byEmail.findViewById(R.id.invite_friend_email_or_fb)));
    }

    @Test
    public void withoutFacebookFriendsItSaysSoAndSharesTheAppLink() {
        facebookAccount("pat@fb.example", "fb-token-pat");
        FriendsActivity hub = findFriendsTab();
        hub.findViewById(R.id.button_add_from_facebook).performClick();
        AddFriendsActivity screen = follow(hub, AddFriendsActivity.class);
        waitFor("invite", () -> shown(screen.findViewById(R.id.invite_friend_email_or_fb)));
        assertTrue(shown(screen.findViewById(R.id.no_result_message)));
        assertEquals("None of your Facebook friends use Toymail yet.", text(screen, R.id.no_result_message));
        assertEquals("Send invite", text(screen, R.id.invite_friend_email_or_fb));
        assertFalse(shown(screen.findViewById(R.id.search)));

        screen.findViewById(R.id.invite_friend_email_or_fb).performClick();
        assertTrue(ShadowLog.getLogsForTag("FacebookStandIn").get(0).msg.contains("http://get.example/app"));
    }

    @Test
    public void aSearchTypedBeforeTheContactsArrivedWaitsForThem() {
        account("pat");
        phoneContacts.email("Zoe", "zoe@mail.test").hold();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFriendsActivity.class);
        intent.putExtra("paramAddType", 3);
        AddFriendsActivity screen = Robolectric.buildActivity(AddFriendsActivity.class, intent).setup().get();
        search(screen, "zoe");
        assertTrue(shown(screen.findViewById(R.id.inviteFriends)));

        phoneContacts.release();
        ListView list = screen.findViewById(R.id.list);
        waitFor("contacts", () -> shown(list) && list.getAdapter().getCount() == 1);
        assertEquals("Invite", action(list, "Zoe"));
    }
}
