package com.calmemex.toymail.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.login.WelcomeActivity;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.settings.myfriends.FriendsActivity;
import com.calmemex.toymail.stubserver.ToymailStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTest {

    @Test
    public void menuRowsOpenTheirScreens() {
        SettingsActivity settings = openSettings(inbox("pat"));
        assertEquals("PROFILE", ((TextView) settings.findViewById(R.id.settings_header_item_profile)).getText().toString());

        int[] rows = {R.id.settings_item_profile, R.id.settings_item_my_kids, R.id.settings_item_my_friends,
                R.id.settings_item_setup_toy, R.id.settings_item_setup_toy_notification,
                R.id.settings_item_message_autosend, R.id.settings_item_howto, R.id.settings_item_about};
        Class<?>[] screens = {EditProfileActivity.class, MyKidsActivity.class, FriendsActivity.class,
                SetupToyStep1Actvity.class, NotificationsSettingsActivity.class,
                AutoSendMessageSettingsActivity.class, HowToActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started(settings));
        }
        settings.findViewById(R.id.settings_item_faq).performClick();
        Intent faq = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(settings.getString(R.string.urlFaq), faq.getStringExtra("WebViewBundleParamURL"));
        settings.findViewById(R.id.settings_review_app).performClick();
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void logOutGoesBackToWelcome() {
        signedIn("pat");
        createKid("Mia");
        sync();
        SettingsActivity settings = openSettings(launch());
        settings.findViewById(R.id.settings_item_logout).performClick();
        click(dialog(), R.id.buttonLogOut);
        waitFor(settings::isFinishing);

        assertFalse(Toymail.loggedIn);
        assertFalse(Toymail.session.isValid());
        assertEquals(0, Toymail.realm.where(Kid.class).count());
        home.pause().resume(); // the inbox comes back to the front
        assertEquals(WelcomeActivity.class.getName(), started(home.get()));
    }

    @Test
    public void passwordResetMailGoesToTheUser() {
        SettingsActivity settings = openSettings(inbox("pat"));
        settings.findViewById(R.id.settings_item_password).performClick();
        AlertDialog ask = dialog();
        click(ask, R.id.buttonContinue);
        waitFor(() -> !ask.isShowing());

        List<String> resets = new ArrayList<>();
        for (ToymailStubServer.Mail mail : server.sentMails()) {
            if (mail.kind.equals("password-reset")) resets.add(mail.to);
        }
        assertEquals(Collections.singletonList("pat@mail.example"), resets);
        assertEquals(settings.getString(R.string.passwordSuccessMessage),
                ((TextView) dialog().findViewById(R.id.title)).getText().toString());
    }
}
