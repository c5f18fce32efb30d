package com.calmemex.toymail.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmemex.toymail.UserSteps;
import com.calmemex.chat.R;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ServerTest;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.settings.toysetuppresteps.SetupToyPreStepsActivity;
import com.calmemex.toymail.settings.toysetupstep2.SetupToySteps2Activity;
import com.drarevel.blinkup.BlinkupGLActivity;
import com.drarevel.blinkup.BlinkupController;
import com.garnolix.androidsdk.GarnoLixApi;
import com.garnolix.stubserver.AnalysisStubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the toy-setup tests: the app's server and the analysis SDK's server run on 127.0.0.1,
 * the phone is on a Wi-Fi whose address and gateway are 127.0.0.1, and the BlinkUp stand-in
 * counts down and flashes briefly. Screens are started from the Intents the app builds.
 */
public abstract class ToySetupTest extends ServerTest {

    protected AnalysisStubServer analysis;
    private String apiUrlBefore;

    @Before
    public void startAnalysisServer() throws Exception {
        analysis = new AnalysisStubServer();
        analysis.start();
        apiUrlBefore = System.getProperty(GarnoLixApi.API_URL_PROPERTY);
        System.setProperty(GarnoLixApi.API_URL_PROPERTY, analysis.apiUrl());
        onWifi("Home", 0x0100007F);
        SetupToyStep1Actvity.savedSsid = null;
        SetupToyStep1Actvity.savedPassword = null;
        BlinkupController blinkUp = BlinkupController.getInstance();
        blinkUp.tokenStatus = "success";
        blinkUp.impeeId = null;
        blinkUp.agentUrl = null;
        blinkUp.setupToken = null;
        blinkUp.flashCount = 0;
        blinkUp.countdownSeconds = 1;
        blinkUp.flashMs = 200;
        blinkUp.pollDelayMs = 500;
    }

    @After
    public void stopAnalysisServer() {
        if (apiUrlBefore != null) {
            System.setProperty(GarnoLixApi.API_URL_PROPERTY, apiUrlBefore);
        } else {
            System.clearProperty(GarnoLixApi.API_URL_PROPERTY);
        }
        analysis.stop();
    }

    /** The phone is on this Wi-Fi network; ip 0 means it has no address. The gateway is 127.0.0.1. */
    protected static void onWifi(String ssid, int ip) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ip;
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** A signed-in parent (with the user synced) who has given parental consent. */
    protected void parentWithConsent(String name) {
        signUpAndIn(name);
        sync();
        ApiCall<Object> consent = new ApiCall<>();
        ToymailApi2.saveUserConsent("questions", consent);
        consent.get();
    }

    /** Idles the main looper while real time passes, until the condition holds (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        UserSteps.waitUntil(what, condition);
    }

    /** Lets the main looper's clock run on, for delayed posts (the countdown, the flash, polling). */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the screen of the next Intent that the given screen started, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started by " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, UserSteps.delivered(intent)).setup().get();
    }

    /** Hands a screen's result to the screen that started it for a result. */
    protected static void returnResult(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the Wi-Fi step with the Intent the app builds, once consent is confirmed: returns the
     * form (the pre-steps screen it starts first is dropped here).
     */
    protected static SetupToyStep1Actvity wifiStep(Intent intent) {
        SetupToyStep1Actvity wifiStep = Robolectric.buildActivity(SetupToyStep1Actvity.class, intent).setup().get();
        waitFor("the Wi-Fi form", () -> wifiStep.findViewById(R.id.setup_toy_edit_ssid) != null || wifiStep.isFinishing());
        return wifiStep;
    }

    /**
     * From the Wi-Fi step (opened with this Intent) with this password, past the pre-steps when it
     * shows them, through the four steps and the BlinkUp flash, to the screen that finishes the
     * setup.
     */
    protected static SetupToyAfterBlinkupActvity throughBlinkUp(Intent wifiStepIntent, String password) {
        SetupToyStep1Actvity wifiStep = wifiStep(wifiStepIntent);
        if (shadowOf(wifiStep).peekNextStartedActivity() != null) {
            next(wifiStep, SetupToyPreStepsActivity.class);
        }
        ((EditText) wifiStep.findViewById(R.id.setup_toy_edit_password)).setText(password);
        click(wifiStep, R.id.button_next);
        SetupToySteps2Activity steps = next(wifiStep, SetupToySteps2Activity.class);
        for (int step = 1; step <= 4; step++) {
            click(steps, R.id.next_button);
        }
        BlinkupGLActivity flash = next(steps, BlinkupGLActivity.class);
        pass(BlinkupController.getInstance().countdownSeconds * 1000L + BlinkupController.getInstance().flashMs + 200);
        returnResult(flash, steps);
        return next(steps, SetupToyAfterBlinkupActvity.class);
    }
}
