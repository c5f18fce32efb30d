/*
 * STAND-IN for the BlinkUp SDK's controller (Electric Imp's BlinkupController). The SDK pairs a
 * device with a Wi-Fi network by flashing the network's name and password on the phone's screen, then asks
 * the device cloud whether the device has checked in. The SDK is not served by any package
 * registry, so this is a plain replacement that lets the app's flow run. It never uses the
 * network and never flashes anything a device could read.
 *
 * What it does:
 * - setupDevice records the SSID, password and API key it was asked to send (lastSsid,
 *   lastPassword, lastApiKey), makes a setup token and a plan id, and shows the SDK's screens:
 *   InterstitialActivity when drawableIdInterstitial is set, then BlinkupGLActivity (a countdown
 *   and the "flash"), started for result with BLINKUP_REQUEST_CODE. Each finished flash is
 *   counted in flashCount.
 * - handleActivityResult starts intentBlinkupComplete after a finished flash (intentClearComplete
 *   after a "clear" flash), as the SDK does.
 * - getTokenStatus answers once, after pollDelayMs, with the outcome that tokenStatus names:
 *   "success" calls TokenStatusCallback.onSuccess with {plan_id, agent_url, impee_id};
 *   "error" calls onError(errorMessage); "timeout" calls onTimeout() when the given timeout ends.
 *   cancelTokenStatusPolling drops a pending answer.
 *
 * How a run steers it: set the public fields of getInstance() (tests), or the system properties
 * that give their defaults: blinkup.tokenStatus (success | error | timeout; default success),
 * blinkup.impeeId (the device id; "unknown" makes the app treat the device as unknown),
 * blinkup.agentUrl, blinkup.planId, blinkup.errorMessage, blinkup.serverError (when set,
 * setupDevice reports this message to the ServerErrorHandler and shows no screen),
 * blinkup.pollDelayMs (default 3000), blinkup.countdownSeconds (default 3), blinkup.flashMs
 * (default 2000).
 *
 * Class and member names are the SDK's own (getInstance, setupDevice, handleActivityResult,
 * getTokenStatus, cancelTokenStatusPolling, setText, setHint, intentBlinkupComplete,
 * intentClearComplete, drawableIdInterstitial and the stringId* fields). The SDK's resources are
 * in the app's res/; the build makes the SDK's R (com.drarevel.blinkup.R) from them.
 */
package com.drarevel.blinkup;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class BlinkupController {

    /** Request code of the SDK's flash screens. */
    public static final int BLINKUP_REQUEST_CODE = 4;

    private static final String TAG = "BlinkUp";

    private static BlinkupController instance;

    /** Started by handleActivityResult when a Wi-Fi flash has finished. */
    public Intent intentBlinkupComplete;
    /** Started by handleActivityResult when a "clear settings" flash has finished. */
    public Intent intentClearComplete;

    /** Custom texts for the SDK's screens; null means the SDK's own text. */
    public String stringIdBlinkUpDesc;
    public String stringIdClearDeviceSettings;
    public String stringIdClearWireless;
    public String stringIdCountdownDesc;
    public String stringIdWpsInfo;
    public String stringIdWpsPinHint;
    /** Picture shown before the flash; 0 means no interstitial screen. */
    public int drawableIdInterstitial;

    // What the app asked the SDK to send, and what the stand-in made for it.
    public String lastSsid;
    public String lastPassword;
    public String lastApiKey;
    public String setupToken;
    public int flashCount;

    // Steering (see the top of the file).
    public String tokenStatus = System.getProperty("blinkup.tokenStatus", "success");
    public String impeeId = System.getProperty("blinkup.impeeId");
    public String agentUrl = System.getProperty("blinkup.agentUrl");
    public String planId = System.getProperty("blinkup.planId");
    public String errorMessage = System.getProperty("blinkup.errorMessage", "Device did not check in");
    public String serverError = System.getProperty("blinkup.serverError");
    public long pollDelayMs = Long.getLong("blinkup.pollDelayMs", 3000L);
    public int countdownSeconds = Integer.getInteger("blinkup.countdownSeconds", 3);
    public long flashMs = Long.getLong("blinkup.flashMs", 2000L);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object pollToken = new Object();

    public static synchronized BlinkupController getInstance() {
        if (instance == null) {
            instance = new BlinkupController();
        }
        return instance;
    }

    /**
     * Starts the flash of the given network for a device. Results come back through the
     * activity's onActivityResult, which hands them to handleActivityResult.
     */
    public void setupDevice(Activity activity, String ssid, String password, String apiKey, ServerErrorHandler errorHandler) {
        lastSsid = ssid;
        lastPassword = password;
        lastApiKey = apiKey;
        if (serverError != null) {
            Log.w(TAG, "setup token request failed: " + serverError);
            if (errorHandler != null) {
                errorHandler.onError(serverError);
            }
            return;
        }
        setupToken = randomHex(32);
        if (planId == null) {
            planId = randomHex(16);
        }
        Class<?> screen = drawableIdInterstitial != 0 ? InterstitialActivity.class : BlinkupGLActivity.class;
        Intent intent = new Intent(activity, screen);
        intent.putExtra("mode", "wifi");
        intent.putExtra("ssid", ssid);
        intent.putExtra("pwd", password);
        intent.putExtra("token", setupToken);
        intent.putExtra("siteid", planId);
        intent.putExtra("apiKey", apiKey);
        activity.startActivityForResult(intent, BLINKUP_REQUEST_CODE);
    }

    /**
     * Passes on the result of the SDK's screens: after a finished flash the matching "complete"
     * intent is started.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != BLINKUP_REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return;
        }
        boolean clear = data != null && "clear".equals(data.getStringExtra("mode"));
        Intent next = clear ? intentClearComplete : intentBlinkupComplete;
        if (next != null) {
            activity.startActivity(next);
        }
    }

    /**
     * Asks whether the flashed device has checked in. The answer comes once, on the main thread.
     */
    public void getTokenStatus(final TokenStatusCallback callback, long timeoutMs) {
        cancelTokenStatusPolling();
        if ("timeout".equals(tokenStatus)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onTimeout();
                }
            }, timeoutMs);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (setupToken == null) {
                    callback.onError("No setup token: BlinkUp was not started");
                } else if ("error".equals(tokenStatus)) {
                    callback.onError(errorMessage);
                } else {
                    callback.onSuccess(statusJson());
                }
            }
        }, Math.min(pollDelayMs, timeoutMs));
    }

    public void cancelTokenStatusPolling() {
        handler.removeCallbacksAndMessages(pollToken);
    }

    /** Shows the custom text when there is one, otherwise the SDK's own string. */
    public static void setText(TextView view, String customText, int defaultResId) {
        if (view == null) {
            return;
        }
        if (customText != null) {
            view.setText(customText);
        } else {
            view.setText(defaultResId);
        }
    }

    /** Shows the custom hint when there is one, otherwise the SDK's own string. */
    public static void setHint(EditText view, String customHint, int defaultResId) {
        if (view == null) {
            return;
        }
        if (customHint != null) {
            view.setHint(customHint);
        } else {
            view.setHint(defaultResId);
        }
    }

    /** Called by the flash screen when it has shown the whole flash. */
    void onFlashFinished(Intent flashed) {
        flashCount++;
        Log.d(TAG, "flashed mode=" + flashed.getStringExtra("mode") + " ssid=" + flashed.getStringExtra("ssid"));
    }

    private JSONObject statusJson() {
        String device = impeeId != null ? impeeId : setupToken.substring(0, 16);
        String agent = agentUrl != null ? agentUrl : "https://agent.device.example/" + setupToken.substring(16, 28);
        JSONObject json = new JSONObject();
        try {
            json.put("plan_id", planId);
            json.put("agent_url", agent);
            json.put("impee_id", device);
        } catch (JSONException ignored) {
        }
        return json;
    }

    private void post(Runnable r, long delayMs) {
        handler.postAtTime(r, pollToken, android.os.SystemClock.uptimeMillis() + Math.max(0L, delayMs));
    }

    private static String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(UUID.randomUUID().toString().replace("-", ""));
        }
        return sb.substring(0, length);
    }
}
