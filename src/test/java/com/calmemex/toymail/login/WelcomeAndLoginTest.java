package com.calmemex.toymail.login;


import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.stubserver.ToymailStubServer;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomeAndLoginTest extends LoginFlowTest {

    @Test
    public void welcomeOffersLoginAndSignUpAndStaysWhileNeitherSucceeds() {
        WelcomeActivity welcome = start();

        welcome.findViewById(R.id.welcome_button_login).performClick();
        LoginActivity login = next(welcome, LoginActivity.class);
        login.findViewById(R.id.back_button).performClick();
        returnResult(login, welcome);
        assertFalse(welcome.isFinishing());

        welcome.findViewById(R.id.welcome_button_signup).performClick();
        SignUpOptionsActivity options = next(welcome, SignUpOptionsActivity.class);
        options.findViewById(R.id.back_button).performClick();
        returnResult(options, welcome);
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void logInWithEmailAndPassword() {
        account("patrick");
        WelcomeActivity welcome = start();
        LoginActivity login = logIn(welcome, "patrick@mail.test", "secret-123!");
        waitUntil(login::isFinishing);
        returnResult(login, welcome);

        assertTrue(welcome.isFinishing());
        assertTrue(Toymail.loggedIn);
        assertEquals("patrick", AppPreferences.getUsername());
        // The main screen syncs with the new session; this user has no profile yet.
        ToymailActivity main = mainScreen(login);
        next(main, FirstSetupWelcomeActivity.class);
    }

    @Test
    public void logInBeforeActivatingLeadsToTheActivationScreen() {
        ApiCall<Responses.Ok> signUp = new ApiCall<>();
        ToymailApi2.signUp("sam@mail.test", "secret-123!", null, signUp);
        signUp.get();
        WelcomeActivity welcome = start();
        LoginActivity login = logIn(welcome, "sam@mail.test", "secret-123!");
        waitUntil(login::isFinishing);
        returnResult(login, welcome);
        assertTrue(welcome.isFinishing());
        assertFalse(Toymail.loggedIn);

        // The activation screen retries with what was typed on the login screen.
        AccountActivateActivity activate = next(login, AccountActivateActivity.class);
        activate("sam@mail.test");
        activate.findViewById(R.id.button_ok).performClick();
        waitUntil(activate::isFinishing);
        assertTrue(Toymail.loggedIn);
        next(activate, TermsOfUseActivity.class);
    }

    @Test
    public void logInWithFacebook() {
        WelcomeActivity welcome = start();
        welcome.findViewById(R.id.welcome_button_login).performClick();
        LoginActivity login = next(welcome, LoginActivity.class);

        logInWithFacebook(login, R.id.login_button_facebook, "fb-token-kim", "kim");

        assertTrue(Toymail.loggedIn);
        assertEquals("fb-token-kim", Toymail.accountStore.getFacebookToken());
        assertTrue(AppPreferences.isNewUser());
        // A new user has neither agreed nor a username: the terms come first.
        next(login, TermsOfUseActivity.class);
    }

    @Test
    public void forgotUsernameAndPassword() {
        account("patrick");
        WelcomeActivity welcome = start();
        welcome.findViewById(R.id.welcome_button_login).performClick();
        LoginActivity login = next(welcome, LoginActivity.class);

        login.findViewById(R.id.login_button_forgot_username).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        assertEquals(forgot.getString(R.string.forgot_username), text(forgot, R.id.forgot_password_title));
        type(forgot, R.id.email_name_edit, "patrick@mail.test");
        forgot.findViewById(R.id.send_button).performClick();
        awaitDialog(forgot, R.string.forgotUsernameSuccessMessage);

        forgot.findViewById(R.id.forgot_username_button).performClick();
        assertTrue(forgot.isFinishing());
        ForgotPasswordActivity reset = next(forgot, ForgotPasswordActivity.class);
        assertEquals(forgot.getString(R.string.forgot_password), text(reset, R.id.forgot_password_title));
        type(reset, R.id.email_name_edit, "patrick@mail.test");
        reset.findViewById(R.id.send_button).performClick();
        awaitDialog(reset, R.string.passwordSuccessMessage);

        List<ToymailStubServer.Mail> mails = server.sentMails();
        assertEquals("username-reminder to patrick@mail.test: Your username is patrick", mails.get(1).toString());
        assertEquals("password-reset", mails.get(2).kind);
    }

    @Test
    public void wrongPasswordAndUnknownEmailAreRefused() {
        account("patrick");
        WelcomeActivity welcome = start();
        LoginActivity login = logIn(welcome, "patrick", "secret-124!");
        awaitDialog(login, R.string.invalidLogin);
        assertFalse(login.isFinishing());
        assertFalse(Toymail.loggedIn);

        login.findViewById(R.id.login_button_forgot_username).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.email_name_edit, "nobody@mail.test");
        forgot.findViewById(R.id.send_button).performClick();
        awaitDialog(forgot, R.string.forgotUsernameFailedMessage);
        assertEquals(1, server.sentMails().size());
    }

    /** Welcome's login button, then the login form filled in and sent. */
    private LoginActivity logIn(WelcomeActivity welcome, String user, String password) {
        welcome.findViewById(R.id.welcome_button_login).performClick();
        LoginActivity login = next(welcome, LoginActivity.class);
        type(login, R.id.login_edit_email, user);
        type(login, R.id.login_edit_password, password);
        login.findViewById(R.id.login_button_login).performClick();
        return login;
    }
}
