package com.calmemex.toymail.api;

import android.os.Looper;

import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.support.Requests;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.puttoyresponse.PutToyResponse;
import com.calmemex.toymail.stubserver.ToymailStubServer;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app's API client against the server stand-in on 127.0.0.1.
 */
public abstract class ServerTest {

    protected ToymailStubServer server;

    @Before
    public void startServer() throws Exception {
        server = newServer();
        server.start();
        ToymailApi2.initService(server.baseUrl());
    }

    @After
    public void stopServer() {
        // Answers still on their way are delivered within this test, not into the next one.
        drainMainLooper(150);
        server.stop();
        drainMainLooper(150);
    }

    /** Idles the main looper while this much real time passes, so answers on their way arrive. */
    protected static void drainMainLooper(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected ToymailStubServer newServer() {
        return new ToymailStubServer();
    }

    /** Signs a new account up and in; returns the sign-in status. */
    protected int signUpAndIn(String username) {
        ApiCall<Responses.Ok> signUp = new ApiCall<>();
        ToymailApi2.signUp(username + "@mail.example", "secret-123!", username, signUp);
        signUp.get();
        activate(username + "@mail.example");
        ApiCall<Integer> signIn = new ApiCall<>();
        ToymailApi2.signIn(username, "secret-123!", signIn);
        return signIn.get();
    }

    /** Opens the activation link that the server mailed to this address at sign-up, as its owner would. */
    protected void activate(String email) {
        activate(server, email);
    }

    /** The same on the given server. */
    public static void activate(ToymailStubServer server, String email) {
        String link = null;
        for (ToymailStubServer.Mail mail : server.sentMails()) {
            if (mail.kind.equals("activation") && mail.to.equalsIgnoreCase(email)) {
                link = mail.text.replaceAll(".*(http://\\S+).*", "$1");
            }
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
            if (c.getResponseCode() != 200) {
                throw new AssertionError(link + " answered " + c.getResponseCode());
            }
            c.disconnect();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates a kid with its toy for the signed-in user; returns the kid's id. */
    protected String createKid(String name) {
        return createKid(name, "abe");
    }

    /** Creates a kid with its toy of the given model for the signed-in user; returns the kid's id. */
    protected String createKid(String name, String model) {
        server.registerAgent("http://agent.local/" + name, "device-" + name, model);
        Requests.SetupToyParams params = new Requests.SetupToyParams();
        params.setDeviceId("device-" + name);
        params.setAgentUrl("http://agent.local/" + name);
        params.setModel(model);
        params.setName(name);
        params.setTimezone("UTC");
        params.setWakeTime("7:00 AM");
        params.setSleepTime("8:00 PM");
        ApiCall<PutToyResponse> call = new ApiCall<>();
        ToymailApi2.setupToy(params, call);
        return call.get().kid.id;
    }

    protected void sync() {
        ApiCall<Void> call = new ApiCall<>();
        ToymailApi2.syncContacts(call);
        call.get();
    }

    protected String session() {
        return Toymail.sessionKey;
    }
}
