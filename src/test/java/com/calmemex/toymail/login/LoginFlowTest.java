package com.calmemex.toymail.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmemex.toymail.UserSteps;
import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ServerTest;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the login and sign-up screens as the app does: from the launcher, one screen opening the
 * next with the Intent it built, results handed back to the screen that waits for them.
 */
public abstract class LoginFlowTest extends ServerTest {

    @After
    public void signOutOfFacebook() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** An account that signed up earlier (username@mail.test, "secret-123!") and was activated. */
    protected void account(String username) {
        ApiCall<Responses.Ok> signUp = new ApiCall<>();
        ToymailApi2.signUp(username + "@mail.test", "secret-123!", username, signUp);
        signUp.get();
        activate(username + "@mail.test");
    }

    /** The app's start for a logged-out user: the launcher sends it on to the welcome screen. */
    protected WelcomeActivity start() {
        ToymailActivity main = launch(ToymailActivity.class, intent(ToymailActivity.class));
        assertTrue(main.isFinishing());
        return next(main, WelcomeActivity.class);
    }

    /** The app's start for a user who logged in earlier: the launcher is the main screen. */
    protected ToymailActivity startLoggedIn() {
        return onMainScreen(launch(ToymailActivity.class, intent(ToymailActivity.class)));
    }

    /** The plain Intent that a screen builds to open another one, with no extras. */
    protected static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Opens the screen that {@code from} started last, with the Intent it built. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        return launch(screen, opened(from, screen));
    }

    /** The Intent with which {@code from} opened its last screen, which must be {@code screen}. */
    protected static Intent opened(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts a screen as Android does: one that finishes in onCreate is not started or resumed. */
    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, UserSteps.delivered(intent)).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    protected void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Ends on the main screen opened by {@code from}: it stays (the user is logged in), shows the
     * inbox, and syncs with the server until it opens the user's next onboarding step.
     */
    protected ToymailActivity mainScreen(Activity from) {
        return onMainScreen(next(from, ToymailActivity.class));
    }

    private static ToymailActivity onMainScreen(ToymailActivity main) {
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.list).getVisibility());
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return main;
    }

    /** Taps a Facebook button; the Facebook stand-in signs in with this token and the screen finishes. */
    protected void logInWithFacebook(Activity screen, int button, String token, String facebookUserId) {
        screen.findViewById(button).performClick();
        // Set after the tap: the login screen logs out of Facebook first, then waits for Facebook's answer.
        AccessToken.setCurrentAccessToken(new AccessToken(token, "toymail-app", facebookUserId, null, null,
                AccessTokenSource.TEST_USER, null, null));
        waitUntil(screen::isFinishing);
    }

    protected static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    protected static String text(Activity screen, int view) {
        return text(screen.getWindow().getDecorView(), view);
    }

    protected static String text(View parent, int view) {
        return ((TextView) parent.findViewById(view)).getText().toString();
    }

    /** Waits until the latest dialog shows this title. */
    protected static void awaitDialog(Activity screen, int title) {
        String expected = screen.getString(title);
        try {
            waitUntil(() -> expected.equals(dialogTitle()));
        } catch (AssertionError e) {
            throw new AssertionError("expected the dialog \"" + expected + "\"; dialog: \"" + dialogTitle()
                    + "\", toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    protected static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.title);
        return title == null ? null : title.getText().toString();
    }

    /** Idles the main looper while real time passes (the server answers on it) until done. */
    protected static void waitUntil(BooleanSupplier done) {
        UserSteps.waitUntil("the screen", done);
    }
}
