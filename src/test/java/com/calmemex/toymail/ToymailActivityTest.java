package com.calmemex.toymail;

import android.app.Activity;
import android.app.AlertDialog;

import com.calmemex.chat.R;
import com.calmemex.toymail.login.WelcomeActivity;
import com.calmemex.toymail.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.calmemex.toymail.UserSteps.follow;
import static com.calmemex.toymail.UserSteps.launch;
import static com.calmemex.toymail.inbox.InboxScreen.launchInbox;
import static com.calmemex.toymail.UserSteps.returnTo;
import static com.calmemex.toymail.UserSteps.tap;
import static com.calmemex.toymail.UserSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToymailActivityTest extends SignedInTest {

    @Test
    public void signedOutStartOpensWelcome() {
        Activity start = launch();

        assertTrue(start instanceof ToymailActivity);
        assertTrue(start.isFinishing());
        WelcomeActivity welcome = follow(start, WelcomeActivity.class);
        assertNotNull(welcome.findViewById(R.id.welcome_button_login));
        assertNotNull(welcome.findViewById(R.id.welcome_button_signup));
    }

    @Test
    public void logoutInSettingsGoesBackToWelcome() {
        signedIn("pat");
        Activity inbox = launchInbox();
        assertFalse(inbox.isFinishing());

        tap(inbox.findViewById(R.id.inbox_btn_menu));
        SettingsActivity settings = follow(inbox, SettingsActivity.class);
        settings.findViewById(R.id.settings_item_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonLogOut).performClick();
        waitUntil("settings closed", settings::isFinishing);
        assertFalse(Toymail.loggedIn);
        assertNull(Toymail.accountStore.getLoginToken());

        returnTo(inbox);
        assertTrue(inbox.isFinishing());
        follow(inbox, WelcomeActivity.class);
    }
}
