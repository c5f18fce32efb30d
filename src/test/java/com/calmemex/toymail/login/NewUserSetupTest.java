package com.calmemex.toymail.login;

import android.content.Intent;
import android.widget.ListView;
import android.webkit.WebView;

import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.settings.EditAvatarActivity;
import com.calmemex.toymail.settings.EditRecordActivity;
import com.calmemex.toymail.settings.ImageSelectActivity;
import com.calmemex.toymail.settings.SetupToyStep1Actvity;
import com.calmemex.toymail.settings.WebViewActivity;
import com.calmemex.toymail.settings.myfriends.FriendsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens after login: first-time setup, the toy question, the kid's guardian, and back to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NewUserSetupTest extends LoginFlowTest {

    @Before
    public void loggedIn() {
        signUpAndIn("patrick");
    }

    @Test
    public void firstSetupWelcomeLeadsToTheAvatar() {
        ToymailActivity main = startLoggedIn();
        FirstSetupWelcomeActivity welcome = next(main, FirstSetupWelcomeActivity.class);
        welcome.onBackPressed();
        assertFalse(welcome.isFinishing());

        welcome.findViewById(R.id.button_ok).performClick();
        assertTrue(welcome.isFinishing());
        EditAvatarActivity avatar = next(welcome, EditAvatarActivity.class);
        assertTrue(avatar.getIntent().getBooleanExtra("paramUser", false));
        assertTrue(avatar.getIntent().getBooleanExtra("paramModal", false));
        opened(avatar, ImageSelectActivity.class);   // the avatar editor starts with the picture picker
    }

    @Test
    public void setupDoneAsksWhetherThereIsAToy() {
        // EditRecordActivity opens this once the user's voice record is uploaded.
        NewUserSetupDoneActivity done = launch(NewUserSetupDoneActivity.class, intent(NewUserSetupDoneActivity.class));
        done.onBackPressed();
        assertFalse(done.isFinishing());
        done.findViewById(R.id.button_ok).performClick();
        NewUserWelcomeActivity question = next(done, NewUserWelcomeActivity.class);

        question.findViewById(R.id.yes_button).performClick();
        assertTrue(opened(question, SetupToyStep1Actvity.class).getBooleanExtra("SetupToyParamPopupNote", false));
        assertFalse(question.isFinishing());

        question.findViewById(R.id.buy_one_button).performClick();
        assertTrue(question.isFinishing());
        next(question, NewUserNoToyActivity.class);
    }

    @Test
    public void withoutAToyFindFriendsOrBuyOne() {
        // NewUserWelcomeActivity opens this on "no".
        Intent noToy = intent(NewUserNoToyActivity.class);
        NewUserNoToyActivity friends = launch(NewUserNoToyActivity.class, noToy);
        friends.findViewById(R.id.find_friends_button).performClick();
        opened(friends, FriendsActivity.class);
        assertTrue(friends.isFinishing());

        NewUserNoToyActivity buy = launch(NewUserNoToyActivity.class, noToy);
        buy.findViewById(R.id.buy_one_button).performClick();
        WebViewActivity shop = next(buy, WebViewActivity.class);
        assertEquals(buy.getString(R.string.urlBuyToy),
                shadowOf((WebView) shop.findViewById(R.id.web_view)).getLastLoadedUrl());

        NewUserNoToyActivity back = launch(NewUserNoToyActivity.class, noToy);
        back.findViewById(R.id.nav_back_button).performClick();
        mainScreen(back);
    }

    @Test
    public void guardianQuestion() {
        String kid = createKid("ava");
        // SetupChildAwakeTimeActivity opens it with the new kid's id.
        Intent ask = intent(NewUserChildGuardianActivity.class).putExtra(NewUserChildGuardianActivity.kidIdParam, kid);

        NewUserChildGuardianActivity yes = launch(NewUserChildGuardianActivity.class, ask);
        yes.onBackPressed();
        assertFalse(yes.isFinishing());
        yes.findViewById(R.id.yes_button).performClick();
        Intent record = opened(yes, EditRecordActivity.class);
        assertEquals(kid, record.getStringExtra("paramKidId"));
        assertTrue(record.getBooleanExtra("paramNickName", false));
        assertTrue(record.getBooleanExtra("paramModal", false));
        assertTrue(yes.isFinishing());

        NewUserChildGuardianActivity no = launch(NewUserChildGuardianActivity.class, ask);
        no.findViewById(R.id.no_button).performClick();
        next(no, NewUserChildConnectedDoneActivity.class);

        NewUserChildGuardianActivity noKid = launch(NewUserChildGuardianActivity.class, intent(NewUserChildGuardianActivity.class));
        assertTrue(noKid.isFinishing());
        next(noKid, NewUserChildConnectedDoneActivity.class);
    }

    @Test
    public void kidConnectedLeadsToTheMainScreen() {
        createKid("ava");
        // The guardian question opens it on "no".
        NewUserChildConnectedDoneActivity done = launch(NewUserChildConnectedDoneActivity.class,
                intent(NewUserChildConnectedDoneActivity.class));
        done.onBackPressed();
        assertFalse(done.isFinishing());

        done.findViewById(R.id.button_ok).performClick();
        assertTrue(done.isFinishing());
        ToymailActivity main = mainScreen(done);
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());   // the kid, then the add button
        assertEquals("AVA", text(list.getAdapter().getView(0, null, list), R.id.inbox_item_name));
    }
}
