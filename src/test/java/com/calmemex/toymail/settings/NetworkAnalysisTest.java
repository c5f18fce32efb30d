package com.calmemex.toymail.settings;

import android.content.Intent;

import com.calmemex.chat.R;
import com.calmemex.toymail.settings.setuptoyerror.SetupToyBlinkupErrorActivity;
import com.drarevel.blinkup.BlinkupController;
import com.garnolix.androidsdk.GarnoLixApi;
import com.garnolix.stubserver.AnalysisStubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The network analysis SDK as the toy setup uses it: the screen after BlinkUp registers the
 * install and its user, and a failed setup runs a quick analysis against the analysis server
 * before the error screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAnalysisTest extends ToySetupTest {

    private Intent wifiStepFromSettings() {
        return new Intent(RuntimeEnvironment.getApplication(), SetupToyStep1Actvity.class);
    }

    @Test
    public void afterBlinkUpTheInstallIsRegisteredWithItsUser() {
        parentWithConsent("pat");
        throughBlinkUp(wifiStepFromSettings(), "secret-wifi");

        waitFor("the install and its user", () -> analysis.clients().size() == 1
                && analysis.clients().get(0).registered && analysis.clients().get(0).properties.size() == 2);
        AnalysisStubServer.Client client = analysis.clients().get(0);
        assertEquals("YOUR_GARNOLIX_API_KEY", client.apiKey);
        assertEquals("pat@mail.example", client.properties.get("email"));
        assertEquals("pat", client.properties.get("username"));
    }

    @Test
    public void aFailedSetupRunsAQuickAnalysisThenShowsTheErrorScreen() {
        parentWithConsent("pat");
        BlinkupController.getInstance().tokenStatus = "error";
        SetupToyAfterBlinkupActvity afterBlinkUp = throughBlinkUp(wifiStepFromSettings(), "secret-wifi");
        pass(BlinkupController.getInstance().pollDelayMs);

        waitFor("the error screen", afterBlinkUp::isFinishing);
        next(afterBlinkUp, SetupToyBlinkupErrorActivity.class);
        AnalysisStubServer.Session session = analysis.sessions().get(0);
        waitFor("the session to close", () -> session.closed);
        AnalysisStubServer.Client client = analysis.clients().get(0);
        assertEquals("[Blinkup Fail Quick Scan]", client.events.toString());
        assertEquals(client.clientId, session.clientId);
        assertTrue(session.init.get("isQuickScan").getAsBoolean());
        assertEquals("127.0.0.1:80", session.identified);
        JsonObject tcp = session.sent("tcp-port-check-result").get(0).get(0).getAsJsonObject();
        assertTrue(tcp.get("canCommunicate").getAsBoolean());
        JsonObject udp = session.sent("udp-port-check-result").get(0).get(0).getAsJsonObject();
        assertTrue(udp.get("canCommunicate").getAsBoolean());
        JsonArray checks = session.sent("connectivity-check-result").get(0).get(0).getAsJsonArray();
        assertTrue(checks.get(0).getAsJsonObject().get("success").getAsBoolean());
        assertEquals("127.0.0.1", session.sent("wifi-information-result").get(0).get(0).getAsJsonObject().get("ipAddress").getAsString());
        assertEquals(1, session.sent("finish-analysis").size());
    }

    /** Fails the setup with an analysis whose Wi-Fi scan takes 5 s; returns the screen once it runs. */
    private SetupToyAfterBlinkupActvity failWithAnalysisRunning() {
        parentWithConsent("pat");
        analysis.config().addProperty("wifiInformationTaskTimeoutMillis", 5000);
        BlinkupController.getInstance().tokenStatus = "error";
        SetupToyAfterBlinkupActvity afterBlinkUp = throughBlinkUp(wifiStepFromSettings(), "secret-wifi");
        pass(BlinkupController.getInstance().pollDelayMs);
        waitFor("the Wi-Fi scan of the analysis", () -> !analysis.sessions().isEmpty()
                && analysis.sessions().get(0).sent("task-state-update").toString().contains("WifiInformationTask"));
        return afterBlinkUp;
    }

    @Test
    public void cancelDuringTheAnalysisStopsIt() {
        SetupToyAfterBlinkupActvity afterBlinkUp = failWithAnalysisRunning();
        AnalysisStubServer.Session session = analysis.sessions().get(0);

        click(afterBlinkUp, R.id.button_cancel);

        waitFor("the session to close", () -> session.closed);
        assertEquals("[\"explicitly-terminated\"]", session.sent("analysis-terminated").get(0).toString());
        assertTrue(session.sent("wifi-information-result").isEmpty());
        next(afterBlinkUp, SetupToyBlinkupErrorActivity.class);
    }

    @Test
    public void aRelayThatFailsIsReportedAsAnException() throws Exception {
        failWithAnalysisRunning();
        AnalysisStubServer.Session session = analysis.sessions().get(0);
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();

        UUID relay = analysis.relay(session, "127.0.0.1", closed.getLocalPort());

        waitFor("the exception report", () -> !analysis.exceptions().isEmpty());
        AnalysisStubServer.Report report = analysis.exceptions().get(0);
        assertEquals(session.clientId, report.clientId);
        assertTrue(report.wasCaught);
        assertTrue(report.exception, report.exception.startsWith("java.net.ConnectException"));
        waitFor("the relay to close", () -> session.relays.get(relay).closed);
    }

    @Test
    public void withoutWifiOrAnalysisServerTheErrorScreenComesWithoutAnAnalysis() {
        parentWithConsent("pat");
        BlinkupController.getInstance().tokenStatus = "timeout";
        onWifi("Home", 0);
        SetupToyAfterBlinkupActvity noWifi = throughBlinkUp(wifiStepFromSettings(), "secret-wifi");
        pass(60000);
        waitFor("the error screen", noWifi::isFinishing);
        next(noWifi, SetupToyBlinkupErrorActivity.class);

        onWifi("Home", 0x0100007F);
        System.setProperty(GarnoLixApi.API_URL_PROPERTY, "http://127.0.0.1:9");
        SetupToyAfterBlinkupActvity noServer = throughBlinkUp(wifiStepFromSettings(), "secret-wifi");
        pass(60000);
        waitFor("the error screen", noServer::isFinishing);
        next(noServer, SetupToyBlinkupErrorActivity.class);

        assertTrue(analysis.sessions().isEmpty());
    }
}
