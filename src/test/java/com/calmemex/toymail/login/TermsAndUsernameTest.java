package com.calmemex.toymail.login;

import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;
import android.widget.EditText;

import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.settings.WebViewActivity;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsAndUsernameTest extends LoginFlowTest {

    /** A new user logs in with Facebook and is asked for the terms. */
    private TermsOfUseActivity termsAfterFacebookLogin() {
        WelcomeActivity welcome = start();
        welcome.findViewById(R.id.welcome_button_login).performClick();
        LoginActivity login = next(welcome, LoginActivity.class);
        logInWithFacebook(login, R.id.login_button_facebook, "fb-token-kim", "kim");
        return next(login, TermsOfUseActivity.class);
    }

    private UserNameActivity usernameAfterTerms() {
        TermsOfUseActivity terms = termsAfterFacebookLogin();
        terms.findViewById(R.id.agree_button).performClick();
        return next(terms, UserNameActivity.class);
    }

    /** Types a name; the screen checks it once typing has paused for 500 ms. */
    private static void typeName(UserNameActivity screen, String name, int expectedColor) {
        type(screen, R.id.username_edit, name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int color = ContextCompat.getColor(screen, expectedColor);
        waitUntil(() -> ((EditText) screen.findViewById(R.id.username_edit)).getCurrentTextColor() == color);
    }

    @Test
    public void acceptTheTermsOfUse() {
        TermsOfUseActivity terms = termsAfterFacebookLogin();

        terms.findViewById(R.id.disagree_button).performClick();
        WebViewActivity privacy = next(terms, WebViewActivity.class);
        assertEquals(terms.getString(R.string.urlPrivacy),
                shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertFalse(terms.isFinishing());
        assertFalse(AppPreferences.isAgreeConditions());

        terms.findViewById(R.id.agree_button).performClick();
        next(terms, UserNameActivity.class);
        assertTrue(terms.isFinishing());
        assertTrue(AppPreferences.isAgreeConditions());
        assertFalse(AppPreferences.isNewUser());
    }

    @Test
    public void chooseAUsername() {
        UserNameActivity name = usernameAfterTerms();

        typeName(name, "kimberly", R.color.username_green);
        name.findViewById(R.id.button_ok).performClick();
        waitUntil(name::isFinishing);

        assertEquals("kimberly", AppPreferences.getUsername());
        ApiCall<Responses.Ok> taken = new ApiCall<>();
        ToymailApi2.checkUsername("kimberly", taken);
        assertFalse(taken.get().ok);
        // The main screen syncs: a user with a name and no profile goes on to the first-time setup.
        ToymailActivity main = mainScreen(name);
        next(main, FirstSetupWelcomeActivity.class);
    }

    @Test
    public void aShortOrTakenUsernameIsRefused() {
        account("patrick");
        UserNameActivity name = usernameAfterTerms();

        typeName(name, "kim", R.color.username_red);
        name.findViewById(R.id.button_ok).performClick();
        awaitDialog(name, R.string.username_error);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();

        typeName(name, "kimberly", R.color.username_green);
        typeName(name, "patrick", R.color.username_red);
        name.findViewById(R.id.button_ok).performClick();
        awaitDialog(name, R.string.username_error);
        assertFalse(name.isFinishing());
        assertEquals("", AppPreferences.getUsername());
    }
}
