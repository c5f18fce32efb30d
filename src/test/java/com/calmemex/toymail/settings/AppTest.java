package com.calmemex.toymail.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.calmemex.toymail.UserSteps;
import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ServerTest;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.util.AppPreferences;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app run the way a user runs it, against the server stand-in: signed in at the inbox, then
 * each screen opened from the Intent the screen before it started.
 */
public abstract class AppTest extends ServerTest {

    private String apiUrlBefore;
    /** The launcher activity, to bring it back to the front. */
    protected ActivityController<ToymailActivity> home;

    /** Photo uploads go to the API server's setting; here that is the stand-in. */
    @Before
    public void pointUploadsAtServer() {
        apiUrlBefore = System.getProperty(Toymail.API_URL_SETTING);
        System.setProperty(Toymail.API_URL_SETTING, server.baseUrl());
    }

    @After
    public void restoreApiUrl() {
        if (apiUrlBefore == null) System.clearProperty(Toymail.API_URL_SETTING);
        else System.setProperty(Toymail.API_URL_SETTING, apiUrlBefore);
    }

    /** A signed-in user who has been through onboarding (name recorded, help seen), at the inbox. */
    protected ToymailActivity inbox(String name) {
        signedIn(name);
        return launch();
    }

    /** A signed-in user who has been through onboarding: the name recorded, the help seen. */
    protected void signedIn(String name) {
        signUpAndIn(name);
        sync();
        ApiCall<Void> record = new ApiCall<>();
        ToymailApi2.uploadUserRecord(file("record.3gp", new byte[]{1, 2, 3}), record);
        record.get();
        sync();
        AppPreferences.markHelpSeen();
    }

    /** The launcher as Android starts it. */
    protected ToymailActivity launch() {
        String since = AppPreferences.getSince();
        home = Robolectric.buildActivity(ToymailActivity.class).setup();
        idle();
        if (Toymail.loggedIn) {
            // the inbox's own sync has come back
            waitFor(() -> !String.valueOf(since).equals(AppPreferences.getSince()));
        }
        return home.get();
    }

    /** The inbox's menu button, then the Settings row with this id. */
    protected <T extends Activity> T fromSettings(ToymailActivity home, int rowId) {
        SettingsActivity settings = openSettings(home);
        settings.findViewById(rowId).performClick();
        return next(settings);
    }

    protected SettingsActivity openSettings(ToymailActivity home) {
        home.findViewById(R.id.inbox_btn_menu).performClick();
        return next(home);
    }

    /** Starts the activity that `from` started last, with its copy of the Intent it built. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T started = Robolectric.buildActivity(type, UserSteps.delivered(intent)).setup().get();
            idle();
            return started;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The class name of what `from` started last (and takes it off the list). */
    protected String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /** Hands the result that `child` finished with back to `parent`, which started it for a result. */
    protected void returnResult(Activity child, Activity parent) {
        assertEquals(true, child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * The photo job as the user does it on the image screen that `caller` opened: gallery, a
     * picture, the crop screen's "use photo". The result reaches the caller.
     */
    protected void pickPhoto(Activity caller) throws Exception {
        pickPhoto(caller, Uri.fromFile(galleryPhoto()));
    }

    /** The same, with the picture the gallery answers with. */
    protected void pickPhoto(Activity caller, Uri picture) {
        ImageSelectActivity select = next(caller);
        allowGallery();
        select.findViewById(R.id.btn_gallery).performClick();
        Intent chooser = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(select).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));

        Activity crop = next(select);
        crop.findViewById(R.id.crop_button_done).performClick();
        returnResult(crop, select);
        returnResult(select, caller);
    }

    /** A picture file in the cache. */
    protected File galleryPhoto() throws Exception {
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** The device has a gallery app that answers ACTION_PICK for images. */
    protected void allowGallery() {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(pick, new android.content.pm.ResolveInfo());
    }

    /** A finger on a switch: pressed, toggled, let go. The app reacts only to pressed switches. */
    protected void tap(CompoundButton button) {
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    /**
     * Holds a finger on the record button until recording starts, lets the microphone fill the clip
     * file (the recorder writes nothing here), and lifts the finger.
     */
    protected void holdToRecord(EditRecordActivity screen) {
        View button = screen.findViewById(R.id.edit_record_button_record);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idleFor(Duration.ofSeconds(1));
        file("namerecord.3gp", new byte[]{35, 33, 65, 77, 82, 10});
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected File file(String name, byte[] bytes) {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return f;
    }

    protected AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected void click(AlertDialog dialog, int id) {
        View v = dialog.findViewById(id);
        assertNotNull(v);
        v.performClick();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets `time` pass on the main looper's clock (debounces, delays). */
    protected void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Idles the main looper while real time passes until the screen has reacted. */
    protected void waitFor(BooleanSupplier condition) {
        UserSteps.waitUntil("the screen", condition);
    }

    /** What the server now holds for the signed-in user (GET v2/contacts), read without the app. */
    protected JsonObject serverContacts() {
        Request request = new Request.Builder().url(server.baseUrl() + "/v2/contacts")
                .header("session-key", session()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The bytes of a file the server stores, from its download link. */
    protected byte[] download(String link) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(link).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().bytes();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The server's record of one of the user's kids, or null. */
    protected JsonObject serverKid(String kidId) {
        for (com.google.gson.JsonElement k : serverContacts().getAsJsonArray("kids")) {
            if (kidId.equals(k.getAsJsonObject().get("_id").getAsString())) return k.getAsJsonObject();
        }
        return null;
    }
}
