package com.calmemex.toymail.settings;

import android.content.Intent;
import android.view.View;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.model.Toy;
import com.calmemex.toymail.settings.setuptoyerror.SetupToyBlinkupErrorActivity;
import com.calmemex.toymail.util.AppPreferences;
import com.drarevel.blinkup.BlinkupController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After BlinkUp: polling the device, its agent's settings, and the toy for a kid or a new child. */
@RunWith(RobolectricTestRunner.class)
public class SetupToyAfterBlinkupActvityTest extends ToySetupTest {

    private static final String AGENT = "http://agent.local/new";

    private static Intent fromSettings() {
        return new Intent(RuntimeEnvironment.getApplication(), SetupToyStep1Actvity.class);
    }

    @Test
    public void blinkUpAddsTheToyToTheKid() {
        parentWithConsent("pat");
        String kidId = createKid("tom");
        sync();
        BlinkupController.getInstance().impeeId = "device-new";
        BlinkupController.getInstance().agentUrl = AGENT;
        server.registerAgent(AGENT, "device-new", "abe");
        SetupToyAfterBlinkupActvity afterBlinkUp = throughBlinkUp(fromSettings().putExtra("SetupToyParamKid", kidId), "secret-wifi");
        pass(BlinkupController.getInstance().pollDelayMs);

        waitFor("the toy", () -> text(afterBlinkUp, R.id.button_cancel).equals(afterBlinkUp.getString(R.string.ok)));
        assertEquals("tom's toy is connected!", text(afterBlinkUp, R.id.setup_toy_after_blinkup_title));
        assertEquals(View.GONE, afterBlinkUp.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("Home", AppPreferences.getWifiSsid());
        assertEquals("secret-wifi", Toymail.accountStore.getWifiPassword());
        ApiCall<Responses.AgentSettingsResponse> agent = new ApiCall<>();
        ToymailApi2.fetchAgentSettingsByUrl(AGENT, agent);
        assertTrue(agent.get().settings.getWifis().contains("Home"));
        sync();
        Toy toy = (Toy) Toymail.realm.where(Toy.class).equalTo("deviceId", "device-new").findFirst();
        assertEquals(kidId, toy.getKidId());

        click(afterBlinkUp, R.id.button_cancel);
        assertTrue(afterBlinkUp.isFinishing());
        ToymailActivity main = next(afterBlinkUp, ToymailActivity.class);
        assertTrue((main.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(main.isFinishing());
    }

    @Test
    public void aNewToyStartsTheChildSetupWithTheDeviceFromPolling() {
        parentWithConsent("pat");
        BlinkupController.getInstance().impeeId = "device-new";
        BlinkupController.getInstance().agentUrl = AGENT;
        SetupToyAfterBlinkupActvity afterBlinkUp = throughBlinkUp(fromSettings(), "secret-wifi");
        pass(BlinkupController.getInstance().pollDelayMs);

        waitFor("the child setup", afterBlinkUp::isFinishing);
        assertEquals(afterBlinkUp.getString(R.string.setupToyBlinkupSuccessOnlyTitle), text(afterBlinkUp, R.id.setup_toy_after_blinkup_title));
        Intent avatar = shadowOf(afterBlinkUp).getNextStartedActivity();
        assertEquals(EditAvatarActivity.class.getName(), avatar.getComponent().getClassName());
        assertTrue(avatar.getBooleanExtra("paramModal", false));
        assertTrue(avatar.getBooleanExtra("paramChildSetup", false));
        assertEquals("device-new", SetupToyAfterBlinkupActvity.setupParams.getDeviceId());
        assertEquals(AGENT, SetupToyAfterBlinkupActvity.setupParams.getAgentUrl());
    }

    @Test
    public void anUnknownDeviceOrARefusedToyEndsOnTheErrorScreen() {
        parentWithConsent("pat");
        BlinkupController.getInstance().impeeId = "unknown ";
        SetupToyAfterBlinkupActvity unknown = throughBlinkUp(fromSettings(), "secret-wifi");
        pass(BlinkupController.getInstance().pollDelayMs);
        waitFor("the error screen", unknown::isFinishing);
        next(unknown, SetupToyBlinkupErrorActivity.class);
        assertTrue(failures().contains("agent polling api error: impee id unknown"));
        assertNotEquals("Home", AppPreferences.getWifiSsid());

        BlinkupController.getInstance().impeeId = "device-new";
        SetupToyAfterBlinkupActvity refused = throughBlinkUp(fromSettings().putExtra("SetupToyParamKid", "someone-elses-kid"), "secret-wifi");
        pass(BlinkupController.getInstance().pollDelayMs);
        waitFor("the error screen", refused::isFinishing);
        next(refused, SetupToyBlinkupErrorActivity.class);
        assertTrue(failures().contains("post toy api error"));
        assertEquals(2, analysis.sessions().size());
    }

    @Test
    public void cancelWhileTheAgentIsRetriedEndsTheSetup() throws Exception {
        parentWithConsent("pat");
        BlinkupController.getInstance().impeeId = "device-new";
        BlinkupController.getInstance().agentUrl = AGENT;
        SetupToyAfterBlinkupActvity afterBlinkUp = throughBlinkUp(fromSettings(), "secret-wifi");
        int port = server.port();
        server.stop();
        pass(BlinkupController.getInstance().pollDelayMs);
        waitFor("a retry", () -> text(afterBlinkUp, R.id.setup_toy_after_blinkup_title).equals(afterBlinkUp.getString(R.string.applying_updates)));

        click(afterBlinkUp, R.id.button_cancel);
        assertTrue(afterBlinkUp.isFinishing());
        server.start(port);
        pass(10_000);
        drainMainLooper(1000);
        assertNull(shadowOf(afterBlinkUp).getNextStartedActivity());
    }

    /** What the screen logged about its failures. */
    private static String failures() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SetupToyAfterBlinkup")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }
}
