package com.calmemex.toymail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ServerTest;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Requests;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.puttoyresponse.PutToyResponse;
import com.calmemex.toymail.stubserver.ToymailStubServer;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import static com.calmemex.toymail.UserSteps.launch;
import static com.calmemex.toymail.UserSteps.nextStarted;
import static com.calmemex.toymail.UserSteps.open;
import static com.calmemex.toymail.UserSteps.waitUntil;

/**
 * Starts the program here (not a test of the suite): the server stand-in on 127.0.0.1, then the app
 * in Robolectric from its start, the Application (com.calmemex.toymail.Toymail, as TestToymail that
 * grants the manifest's permissions the way an install does) and the manifest's launcher activity. It saves a PNG of the first screen and prints its visible texts.
 * By default a demo account is signed up and in on the stand-in first, through the app's own API
 * client, so the first screen is the inbox; with --signed-out it is the Welcome screen.
 *
 * Usage (see .ci/start): StartApp [--signed-out] [png file, default target/first-screen.png]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final String PORT = "toymail.start.port";
    private static final String SIGNED_OUT = "toymail.start.signedOut";
    private static final String PNG = "toymail.start.png";

    public static void main(String[] args) throws Exception {
        String png = "target/first-screen.png";
        for (String arg : args) {
            if (arg.equals("--signed-out")) {
                System.setProperty(SIGNED_OUT, "true");
            } else {
                png = arg;
            }
        }
        System.setProperty(PNG, new File(png).getAbsolutePath());
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        System.setProperty(PORT, String.valueOf(port));
        // The settings, read by the app at its start: its server is the stand-in, and the
        // analytics and network-analysis servers a closed port on this machine.
        System.setProperty(Toymail.API_URL_SETTING, "http://127.0.0.1:" + port);
        System.setProperty(Toymail.ANALYTICS_URL_SETTING, "http://127.0.0.1:9");
        System.setProperty("garnolix.api.url", "http://127.0.0.1:9");

        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void firstScreen() throws IOException {
        ToymailStubServer server = new ToymailStubServer();
        server.start(Integer.getInteger(PORT));
        System.out.println("Server stand-in: " + server.baseUrl());
        try {
            if (!Boolean.getBoolean(SIGNED_OUT)) {
                demoAccount(server);
            }
            String since = AppPreferences.getSince();
            Activity screen = launch();
            System.out.println("Launcher: " + screen.getClass().getName());
            Intent next;
            while (screen.isFinishing() && (next = nextStarted()) != null) {
                screen = open(next);
            }
            if (screen instanceof ToymailActivity) {
                ListView list = screen.findViewById(R.id.list);
                waitUntil("the inbox synced", () -> !String.valueOf(since).equals(AppPreferences.getSince())
                        && list.getChildCount() == list.getAdapter().getCount());
            }
            System.out.println("First screen: " + screen.getClass().getName());
            next = nextStarted();
            if (next != null) {
                System.out.println("(it then asks for " + next.getComponent().getClassName() + ")");
            }

            View decor = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(System.getProperty(PNG));
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved: " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
            System.out.println("Visible texts:");
            printTexts(decor);
        } finally {
            server.stop();
        }
    }

    /**
     * A demo account with a kid, her toy and a friend: "demo" signs up, "sam" signs up and asks to
     * be friends, demo signs in, gives parental consent (by the quiz's questions), accepts, records
     * a voice record and sets up the toy of her kid Mia; then Mia's toy sends demo a voice message.
     */
    private static void demoAccount(ToymailStubServer server) throws IOException {
        String password = "secret-123!";
        ApiCall<Responses.Ok> demoSignUp = new ApiCall<>();
        ToymailApi2.signUp("demo@mail.example", password, "demo", demoSignUp);
        demoSignUp.get();
        ServerTest.activate(server, "demo@mail.example");
        ApiCall<Responses.Ok> samSignUp = new ApiCall<>();
        ToymailApi2.signUp("sam@mail.example", password, "sam", samSignUp);
        samSignUp.get();
        ServerTest.activate(server, "sam@mail.example");
        ApiCall<Integer> samSignIn = new ApiCall<>();
        ToymailApi2.signIn("sam", password, samSignIn);
        samSignIn.get();
        ApiCall<Responses.SearchFriendsResponse> findDemo = new ApiCall<>();
        ToymailApi2.findFriendsByName("demo", findDemo);
        ApiCall<Responses.Ok> ask = new ApiCall<>();
        ToymailApi2.updateFriendStatus(findDemo.get().users.get(0).getId(), 0, ask);
        ask.get();
        String samId = AppPreferences.getUserId();

        ApiCall<Integer> signIn = new ApiCall<>();
        ToymailApi2.signIn("demo", password, signIn);
        signIn.get();
        ApiCall<Object> consent = new ApiCall<>();
        ToymailApi2.saveUserConsent("questions", consent);
        consent.get();
        ApiCall<Responses.Ok> accept = new ApiCall<>();
        ToymailApi2.updateFriendStatus(samId, 1, accept);
        accept.get();
        ApiCall<Void> sync = new ApiCall<>();
        ToymailApi2.syncContacts(sync);
        sync.get();
        File record = new File(Toymail.appContext.getCacheDir(), "record.3gp");
        try (FileOutputStream out = new FileOutputStream(record)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        ApiCall<Void> upload = new ApiCall<>();
        ToymailApi2.uploadUserRecord(record, upload);
        upload.get();

        server.registerAgent("http://agent.local/mia", "device-mia", "abe");
        Requests.SetupToyParams toy = new Requests.SetupToyParams();
        toy.setDeviceId("device-mia");
        toy.setAgentUrl("http://agent.local/mia");
        toy.setModel("abe");
        toy.setName("Mia");
        toy.setTimezone("UTC");
        toy.setWakeTime("7:00 AM");
        toy.setSleepTime("8:00 PM");
        ApiCall<PutToyResponse> setup = new ApiCall<>();
        ToymailApi2.setupToy(toy, setup);
        String mia = setup.get().kid.id;
        server.kidSendsMessage(mia, AppPreferences.getUserId(), new byte[]{1, 2, 3});
        System.out.println("Demo account: demo / " + password + " (kid Mia with a toy and a message; friend sam)");
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
