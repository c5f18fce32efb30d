package com.calmemex.toymail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the screens, for the tests of the start and the main screen: start the app
 * from its launcher, wait for the server's answers, touch views, follow the screens the app opens.
 */
public final class UserSteps {

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();
    /** The screens opened by these steps that are started and shown (not left). */
    private static final Set<Activity> SHOWN = Collections.newSetFromMap(new WeakHashMap<>());

    private UserSteps() {
    }

    /** Starts the manifest's launcher activity the way the system does, with its launch Intent. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        return open(launch);
    }

    /**
     * Creates, starts and shows the activity that the Intent names, as the system does: with its
     * own copy of the Intent.
     */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, delivered(intent)).create();
            CONTROLLERS.put(controller.get(), controller);
            // As on a device, an activity that finishes in onCreate is neither started nor shown.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
                SHOWN.add(controller.get());
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The Intent as the started activity gets it: a copy made through a Parcel, as the system
     * hands it on, whose extras the app's class loader reads.
     */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(UserSteps.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** The screen goes to the background (another screen came over it, or the user left the app). */
    public static void leave(Activity activity) {
        CONTROLLERS.get(activity).pause().stop();
        SHOWN.remove(activity);
    }

    /** The screen comes back to the front. */
    public static void returnTo(Activity activity) {
        CONTROLLERS.get(activity).restart().resume();
        SHOWN.add(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system closes every screen opened by these steps (at the end of a test, so that no
     * answer of the server reaches a screen of the next one).
     */
    public static void closeAll() {
        for (Map.Entry<Activity, ActivityController<? extends Activity>> screen : CONTROLLERS.entrySet()) {
            if (!screen.getKey().isDestroyed()) {
                if (SHOWN.contains(screen.getKey())) {
                    screen.getValue().pause().stop();
                }
                screen.getValue().destroy();
            }
        }
        CONTROLLERS.clear();
        SHOWN.clear();
    }

    /** The next activity the app asked to start (from any screen or service), or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Asserts that the app asked for the screen type next and opens it with the app's Intent over
     * the screen from, which goes to the background unless it finished.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = nextStarted();
        assertNotNull("no screen was started, expected " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        if (from != null && !from.isFinishing()) {
            leave(from);
        }
        return type.cast(open(next));
    }

    /** Idles the main looper while real time passes until the condition holds (at most 10 s). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited 10 s for: " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's clock run on (delayed posts, playback), a screen frame (16 ms) at a time. */
    public static void pass(long millis) {
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - passed)));
        }
    }

    /**
     * The device's audio decoder: every sound file plays for the given time. (Robolectric's
     * MediaPlayer only plays data sources it was told about.)
     */
    public static void soundsLast(final int millis) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** Whether one of the views directly in parent is an image showing the drawable. */
    public static boolean showsImage(ViewGroup parent, int drawable) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == drawable) {
                return true;
            }
        }
        return false;
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A finger down on the middle of the view; returns the down time for {@link #release}. */
    public static long press(View view) {
        long now = SystemClock.uptimeMillis();
        touch(view, now, MotionEvent.ACTION_DOWN);
        return now;
    }

    /** The finger of {@link #press} lifted again. */
    public static void release(View view, long downTime) {
        touch(view, downTime, MotionEvent.ACTION_UP);
    }

    /** A short tap on the middle of the view (lists take a tap once the pressed state has shown). */
    public static void tap(View view) {
        release(view, press(view));
        pass(ViewConfiguration.getPressedStateDuration() + 10);
    }

    /** Holds the view past the long-press time; the finger stays down until {@link #release}. */
    public static long hold(View view) {
        long down = press(view);
        pass(ViewConfiguration.getLongPressTimeout() + 100);
        return down;
    }

    /** Drags the view from its right edge to its left edge and lets go. */
    public static void swipeLeft(View view) {
        long down = SystemClock.uptimeMillis();
        float right = view.getWidth() * 0.95f;
        touch(view, down, MotionEvent.ACTION_DOWN, right);
        for (int step = 1; step <= 10; step++) {
            touch(view, down, MotionEvent.ACTION_MOVE, right - step * right / 10);
        }
        touch(view, down, MotionEvent.ACTION_UP, 0);
        pass(300);
    }

    private static void touch(View view, long downTime, int action) {
        touch(view, downTime, action, view.getWidth() / 2f);
    }

    /** Sends the touch at x within the view, half way down, through the activity's window as the screen does. */
    private static void touch(View view, long downTime, int action, float x) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + view.getHeight() / 2f, 0);
        // The window's root hands the touch to its activity (or dialog) first, as the system does.
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
