package com.calmemex.toymail.cloudapps.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmemex.toymail.UserSteps;
import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ServerTest;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.cloudapps.billing.SubscriptionProducts;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.stubserver.ToymailStubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud apps jobs as the user runs them: a signed-in parent with a kid and its toy on the
 * server stand-in, the app started from its launcher, the cloud apps screen opened from the inbox.
 */
public abstract class CloudAppsTest extends ServerTest {

    protected String kidId;

    /** Play vouches for the purchase tokens that the tests' Play client hands out ("paid-..."). */
    @Override
    protected ToymailStubServer newServer() {
        return new ToymailStubServer() {
            @Override
            protected boolean playReceiptValid(String productId, String purchaseToken) {
                return purchaseToken.startsWith("paid-");
            }
        };
    }

    @Before
    public void parentWithAKid() {
        signUpAndIn("pat");
        kidId = createKid("Ann");
    }

    /** The parent subscribes: Play vouches for the purchase and the server records it. */
    protected void subscribe() {
        ApiCall<Responses.Subscribe> call = new ApiCall<>();
        ToymailApi2.checkSubscription(SubscriptionProducts.MONTHLY, "paid-1", call);
        call.get();
    }

    /** Starts the app's main screen and waits for its first sync, which loads the user and kids. */
    protected ToymailActivity startApp() {
        ToymailActivity main = Robolectric.buildActivity(ToymailActivity.class).setup().get();
        waitFor(() -> Toymail.currentUser != null && Toymail.realm.where(Kid.class).findFirst() != null);
        return main;
    }

    /** Taps the inbox's cloud apps button. */
    protected CloudAppsActivity openCloudApps() {
        ToymailActivity main = startApp();
        main.findViewById(R.id.inbox_btn_cloudapps).performClick();
        return next(main, CloudAppsActivity.class);
    }

    /** Taps the card of the applet whose title is titleRes, and opens the screen it starts. */
    protected <T extends Activity> T openApplet(CloudAppsActivity cloudApps, int titleRes, Class<T> screen) {
        tapApplet(cloudApps, titleRes);
        return next(cloudApps, screen);
    }

    protected void tapApplet(CloudAppsActivity cloudApps, int titleRes) {
        idle();
        View title = find(cloudApps.getWindow().getDecorView(), cloudApps.getString(titleRes));
        assertNotNull("no applet card " + cloudApps.getString(titleRes), title);
        View card = title;
        while (card.getId() != R.id.applet_card_view) {
            card = (View) card.getParent();
        }
        card.performClick();
        idle();
    }

    /** The screen that from started last of the given class, built with its copy of the Intent it sent. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, UserSteps.delivered(started(from, screen))).setup().get();
    }

    /** Hands the result of the finished screen back to the caller that started it for a result. */
    protected static void returnTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The Intent of the screen that from started, waiting for it (at most 10 s). */
    protected Intent started(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The screen of the given class that from started for a result, with its request code. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> screen) {
        idle();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started for a result");
    }

    /** Fails if from has started a screen of the given class. */
    protected static void assertNotStarted(Activity from, Class<?> screen) {
        idle();
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                fail(screen.getSimpleName() + " was started");
            }
        }
    }

    /** The server's answer to a GET of path for the signed-in user. */
    protected JsonObject serverGet(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestProperty("session-key", Toymail.sessionKey);
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The one reminder that the server holds. */
    protected JsonObject onlyReminder() {
        JsonArray reminders = serverGet("/v2/reminders").getAsJsonArray("reminders");
        assertEquals(1, reminders.size());
        return reminders.get(0).getAsJsonObject();
    }

    /** The reminder's time of day on this device's clock, the kids being on UTC. */
    protected static String clock(JsonObject reminder) throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new SimpleDateFormat("H:mm", Locale.US).format(iso.parse(reminder.get("datetime").getAsString()));
    }

    /** The kid as the server keeps it. */
    protected JsonObject serverKid(String id) {
        for (com.google.gson.JsonElement k : serverGet("/v2/contacts").getAsJsonArray("kids")) {
            if (k.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return k.getAsJsonObject();
            }
        }
        throw new AssertionError("no kid " + id);
    }

    /** The row at position of a list. */
    protected static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first shown view of the given type in root (root itself included). */
    protected static <V extends View> V child(View root, Class<V> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = child(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the latest dialog's view with the given id. */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while real time passes, until condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) {
        UserSteps.waitUntil("the screen", condition);
    }
}
