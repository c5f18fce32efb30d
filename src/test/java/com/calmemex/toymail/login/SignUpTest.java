package com.calmemex.toymail.login;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.settings.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends LoginFlowTest {

    private WelcomeActivity welcome;
    private SignUpOptionsActivity options;
    private SignupActivity form;

    private void openSignUpOptions() {
        welcome = start();
        welcome.findViewById(R.id.welcome_button_signup).performClick();
        options = next(welcome, SignUpOptionsActivity.class);
    }

    /** Fills the email sign-up form (the birth date through its picker) and sends it. */
    private void signUpWithEmail(String email, int year, int month, int day) {
        openSignUpOptions();
        options.findViewById(R.id.signup_button_email).performClick();
        form = next(options, SignupActivity.class);
        type(form, R.id.signup_edit_email, email);
        type(form, R.id.signup_edit_password, "secret-123!");
        pickBirthDate(year, month, day);
        form.findViewById(R.id.signup_button_signup).performClick();
    }

    private void pickBirthDate(int year, int month, int day) {
        form.findViewById(R.id.signup_edit_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the dialog hands the click on through its handler
    }

    @Test
    public void signUpWithFacebook() {
        openSignUpOptions();

        logInWithFacebook(options, R.id.signup_button_facebook, "fb-token-lee", "lee");
        returnResult(options, welcome);

        assertTrue(welcome.isFinishing());
        assertTrue(Toymail.loggedIn);
        // The main screen syncs with the new session and asks a new user to accept the terms.
        ToymailActivity main = mainScreen(options);
        next(main, TermsOfUseActivity.class);
    }

    @Test
    public void signUpWithEmailPasswordAndBirthDate() {
        signUpWithEmail("sam@mail.test", 1985, Calendar.MARCH, 4);

        assertEquals("04 March 1985", text(form, R.id.signup_edit_dob));
        waitUntil(form::isFinishing);
        AccountActivateActivity activate = next(form, AccountActivateActivity.class);
        assertEquals("sam@mail.test", activate.getIntent().getStringExtra("paramEmail"));
        returnResult(form, options);
        returnResult(options, welcome);
        assertTrue(welcome.isFinishing());
        assertFalse(Toymail.loggedIn);
        assertEquals("activation", server.sentMails().get(0).kind);
        assertEquals("sam@mail.test", server.sentMails().get(0).to);
    }

    @Test
    public void readTermsAndPrivacy() {
        openSignUpOptions();
        options.findViewById(R.id.signup_text_terms).performClick();
        WebViewActivity terms = next(options, WebViewActivity.class);
        assertEquals(options.getString(R.string.urlTerms),
                shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
        terms.findViewById(R.id.nav_back_button).performClick();
        assertTrue(terms.isFinishing());

        options.findViewById(R.id.signup_button_email).performClick();
        form = next(options, SignupActivity.class);
        form.findViewById(R.id.signup_text_privacy).performClick();
        WebViewActivity privacy = next(form, WebViewActivity.class);
        assertEquals(options.getString(R.string.urlPrivacy),
                shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void activateTheAccountAndRetry() {
        signUpWithEmail("sam@mail.test", 1985, Calendar.MARCH, 4);
        waitUntil(form::isFinishing);
        AccountActivateActivity activate = next(form, AccountActivateActivity.class);

        activate.findViewById(R.id.button_ok).performClick();
        awaitDialog(activate, R.string.consentNeeded);
        assertFalse(activate.isFinishing());
        assertFalse(Toymail.loggedIn);

        activate("sam@mail.test");
        activate.findViewById(R.id.button_ok).performClick();
        waitUntil(activate::isFinishing);
        assertTrue(Toymail.loggedIn);
        next(activate, TermsOfUseActivity.class);
    }

    @Test
    public void signUpRefusesABadEmailAndAChildUnder13() {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -13);
        birth.add(Calendar.DAY_OF_MONTH, 1);   // turns 13 tomorrow
        signUpWithEmail("sam@mail", birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
        awaitDialog(form, R.string.error_email_invalid);

        type(form, R.id.signup_edit_email, "sam@mail.test");
        form.findViewById(R.id.signup_button_signup).performClick();
        awaitDialog(form, R.string.error_age);
        assertFalse(form.isFinishing());
        assertTrue(server.sentMails().isEmpty());

        birth.add(Calendar.DAY_OF_MONTH, -1);  // 13 today
        pickBirthDate(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
        form.findViewById(R.id.signup_button_signup).performClick();
        waitUntil(form::isFinishing);
        assertEquals("sam@mail.test", server.sentMails().get(0).to);
    }

    @Test
    public void signUpWithATakenEmailSaysSoAndClosesTheForm() {
        account("patrick");
        signUpWithEmail("patrick@mail.test", 1985, Calendar.MARCH, 4);

        awaitDialog(form, R.string.error_email_exists);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertTrue(form.isFinishing());
        returnResult(form, options);
        assertFalse(options.isFinishing());
    }
}
