package com.calmemex.toymail.settings.myfriends;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.UserSteps;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ServerTest;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.model.util.SearchFriendModel;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the friends screens' tests: the server stand-in, the phone's address book, other
 * accounts on the server, and waiting for the screens while real time passes.
 */
public abstract class FriendsServerTest extends ServerTest {

    protected PhoneContacts phoneContacts;
    private final Map<String, String> sessions = new HashMap<>();

    @Before
    public void setUpPhoneContacts() {
        phoneContacts = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** Signs an account up and in; returns its id. The app is then signed in as this account. */
    protected String account(String username) {
        return account(username, username + "@mail.example");
    }

    /** The same, with this email address. */
    protected String account(String username, String email) {
        ApiCall<Responses.Ok> signUp = new ApiCall<>();
        ToymailApi2.signUp(email, "secret-123!", username, signUp);
        signUp.get();
        activate(email);
        ApiCall<Integer> signIn = new ApiCall<>();
        ToymailApi2.signIn(username, "secret-123!", signIn);
        signIn.get();
        sessions.put(username, session());
        return AppPreferences.getUserId();
    }

    /** Runs the server calls of action as the account username, then as the app's user again. */
    protected void as(String username, Runnable action) {
        String app = Toymail.sessionKey;
        Toymail.sessionKey = sessions.get(username);
        try {
            action.run();
        } finally {
            Toymail.sessionKey = app;
        }
    }

    /** Signs in with a Facebook token (the Facebook stand-in's login); returns the account's id. */
    protected String facebookAccount(String email, String token) {
        ApiCall<Integer> signIn = new ApiCall<>();
        ToymailApi2.signInWithFacebook(email, token, signIn);
        signIn.get();
        return AppPreferences.getUserId();
    }

    /** As the signed-in account, runs a friend action (0 add, 1 accept, 2 remove, 3 cancel, 4 reject). */
    protected void friendAction(String otherId, int action) {
        ApiCall<Responses.Ok> call = new ApiCall<>();
        ToymailApi2.updateFriendStatus(otherId, action, call);
        assertEquals(Boolean.TRUE, call.get().ok);
    }

    /** The relation (Friend.RegisterStatus) of otherId as the signed-in account sees it on the server. */
    protected int relationTo(String otherName, String otherId) {
        ApiCall<Responses.SearchFriendsResponse> find = new ApiCall<>();
        ToymailApi2.findFriendsByName(otherName, find);
        for (SearchFriendModel m : find.get().users) {
            if (m.getId().equals(otherId)) return m.getRegistered();
        }
        throw new AssertionError("no account " + otherName);
    }

    /** Runs the main looper while real time passes (server answers, contact reads) until done. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row of the list whose name reads name, as laid out on screen; null when none. */
    public static View row(ListView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.name);
            if (nameView != null && name.equals(nameView.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** The text on the action button of the named row. */
    public static String action(ListView list, String name) {
        View row = row(list, name);
        assertNotNull("no row " + name, row);
        return ((TextView) row.findViewById(R.id.btAction)).getText().toString();
    }

    /** Taps the action button of the named row. */
    public static void tapAction(ListView list, String name) {
        View row = row(list, name);
        assertNotNull("no row " + name, row);
        row.findViewById(R.id.btAction).performClick();
    }

    /** A finger's tap on the view: down and up at its middle, as the touch screen reports them. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button with this id in the dialog shown last. */
    public static void tapInDialog(int buttonId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        dialog.findViewById(buttonId).performClick();
    }

    /** The activity that activity started last, started with its copy of that Intent. */
    public static <T extends Activity> T follow(Activity activity, Class<T> screen) {
        waitFor(screen.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, UserSteps.delivered(next)).setup().get();
    }

    /** Installs an app whose activity handles the filter (a mail, SMS or share app). */
    public static void installApp(String packageName, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** The Intent offered in the chooser that activity opened last. */
    public static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    public static boolean shown(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
