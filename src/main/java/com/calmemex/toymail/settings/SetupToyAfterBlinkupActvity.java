/*
 * Drives the part of toy setup that follows the BlinkUp transfer. It polls BlinkupController for
 * the token status, reads and posts the toy's agent settings at the returned agent URL, then
 * either links the toy to a known child or starts the child setup screens. Control passes from
 * pollingCallback to fetchAgentSettings, postSettingsToAgent, and then createToy or
 * EditAvatarActivity, with agentUrl, impeeId and retryCount shared between stages. Each stage that
 * gives up calls reportFailure, which logs an analytics event and starts a GarnoLix quick scan
 * whose outcome opens the error screen.
 */
package com.calmemex.toymail.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drarevel.blinkup.BlinkupController;
import com.drarevel.blinkup.TokenStatusCallback;
import com.garnolix.androidsdk.GarnoLixAnalysisHandler;
import com.garnolix.androidsdk.GarnoLixApi;
import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ApiError;
import com.calmemex.toymail.api.support.Requests;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Toy;
import com.calmemex.toymail.model.User;
import com.calmemex.toymail.model.util.ToyAgentSettings;
import com.calmemex.toymail.settings.setuptoyerror.SetupToyBlinkupErrorActivity;
import com.calmemex.toymail.util.AnalyticsTracker;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupToyAfterBlinkupActvity extends Activity implements View.OnClickListener {

    private BlinkupController blinkupController;

    /**
     * Agent URL from the polling response. It is reused for every settings read and post, for
     * createToy and setupParams, and as the agent property of failure events.
     */
    private String agentUrl = "";
    /**
     * Device ID reported by polling, trimmed. It is used when the agent settings carry no usable
     * device ID.
     */
    private String impeeId;

    /**
     * Set only after createToy succeeds. The cancel button then returns to ToymailActivity instead
     * of just closing.
     */
    private boolean toySetUp;
    /**
     * Counts settings-read and settings-post failures together and is never reset, so both share
     * one budget. With maxRetries at 12, failures 1 to 12 schedule a retry and the 13th reports
     * failure.
     */
    private int retryCount = 0;

    private final int maxRetries = 12;
    /**
     * Shared with the child setup steps, which fill in more fields and set it to null when the
     * user abandons. It is created here only for a toy with no known child.
     */
    public static Requests.SetupToyParams setupParams;

    private TextView titleView;
    private TextView subtitleView;
    private Button cancelButton;

    private GarnoLixApi garnoLixApi;
    /**
     * Guards onAnalysisComplete so the error screen opens at most once, even if completion is
     * reported more than once.
     */
    private boolean analysisDone = false;

    /**
     * Receives the BlinkUp token result. A missing key in the response raises JSONException, which
     * goes to onError and so to reportFailure.
     */
    private TokenStatusCallback pollingCallback = new TokenStatusCallback() {
        @Override
        public void onSuccess(final JSONObject response) {
            try {
                String planId = response.getString("plan_id");
                agentUrl = response.getString("agent_url");
                impeeId = response.getString("impee_id");
                if(impeeId != null) impeeId = impeeId.trim();
                // An ID that reads unknown after trimming is treated as a failed setup and is not
                // retried.
                if("unknown".equals(impeeId)) {
                    reportFailure("agent polling api error", "impee id unknown");
                }
                else {
                    // persist current ssid and password
                    AppPreferences.setWifiSsid(SetupToyStep1Actvity.savedSsid);
                    // The network details from the first setup step are saved only after a
                    // successful poll, so a failed poll leaves earlier saved values in place.
                    Toymail.accountStore.saveWifiPassword(SetupToyStep1Actvity.savedPassword);
                    Log.d("SetupToyAfterBlinkup", "Polling successful!\nplan id: " + planId + "\nagent url: " + agentUrl + "\ndevice id: " + impeeId);
                    fetchAgentSettings();
                }
            }
            catch (JSONException ex) {
                onError(ex.getMessage());
            }
        }

        @Override
        public void onTimeout() {
            // Both a timeout and a polling error end in reportFailure; polling itself is not
            // retried.
            reportFailure("agent polling api error", "timeout");
        }

        @Override
        public void onError(String s) {
            reportFailure("agent polling api error", s);
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setup_toy_after_blinkup);

        blinkupController = BlinkupController.getInstance();

        titleView = (TextView) findViewById(R.id.setup_toy_after_blinkup_title);
        titleView.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        subtitleView = (TextView) findViewById(R.id.setup_toy_after_blinkup_subtitle);
        subtitleView.setTypeface(FontsHolder.Fonts.getRegularTypeface());

        cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        cancelButton.setOnClickListener(this);

        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, UiHelper.dialogRequestCount);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, UiHelper.dialogRetryCount);
        } catch (Exception ignored){}

        // Keeps the screen on while polling and retries run; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initGarnoLix();
    }

    private void initGarnoLix() {
        // The user's email and username are attached to the scan only when a valid user is signed
        // in.
        User user = Toymail.currentUser;
        garnoLixApi = GarnoLixApi.getInstance(this,  "YOUR_GARNOLIX_API_KEY");
        if (user != null && user.isValid()) {
            String email = user.getEmail();
            garnoLixApi.setEmail(email);
            String username = user.getUsername();
            garnoLixApi.setUsername(username);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the screen is hidden, and onResume starts it again, so each return
        // to the foreground polls afresh.
        blinkupController.cancelTokenStatusPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        blinkupController.getTokenStatus(pollingCallback, 60000L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                // Once the toy is linked, the button reads OK and leads to ToymailActivity with
                // CLEAR_TOP. Otherwise it only closes this screen.
                if (toySetUp) {
                    Intent intent = new Intent(SetupToyAfterBlinkupActvity.this, ToymailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    /**
     * A failed or not-ok read is retried every 10 s while showing "applying updates". A failed
     * post is retried every 1 s. Every retry restarts from the read, so the post is sent again
     * too. A retry still pending when the screen closes does nothing.
     */
    private void fetchAgentSettings() {
        if (isFinishing()) return;
        ToymailApi2.fetchAgentSettingsByUrl(agentUrl, new ToymailApiCallback() {
            @Override
            public void onApiSuccess(Object responseObject) {
                onAgentSettings((Responses.AgentSettingsResponse) responseObject);
            }

            public void onAgentSettings(Responses.AgentSettingsResponse agentSettingsResponse) {
                if (agentSettingsResponse != null && agentSettingsResponse.ok) {
                    final ToyAgentSettings settings = agentSettingsResponse.settings;
                    Log.d("SetupToyAfterBlinkup", "Agent settings api successful!\ndevice id: " + settings.getDeviceId() + "\nmodel: " + settings.getModel());

                    // fall back to the device id reported by polling
                    if ("unknown".equals(settings.getDeviceId()) || settings.getDeviceId() == null || settings.getDeviceId().isEmpty()) {
                        // Without a device ID from either source, the attempt fails at once
                        // instead of retrying.
                        if(impeeId == null) {
                            reportFailure("agent settings api error", "device id unknown");
                            return;
                        }
                        settings.setDeviceId(impeeId);
                    }

                    // The later steps take the device ID and model from the settings read above.
                    // The post's own response is checked only for its ok flag.
                    ToymailApi2.postSettingsToAgent(agentUrl, new ToymailApiCallback() {
                        @Override
                        public void onApiSuccess(Object responseObject) {
                            onAgentSettings((Responses.AgentSettingsResponse) responseObject);
                        }

                        public void onAgentSettings(Responses.AgentSettingsResponse agentSettingsResponse) {
                            if (agentSettingsResponse != null && agentSettingsResponse.ok) {
                                // The child ID comes from the first setup step when it is set.
                                // Otherwise a toy already stored in Realm with the same device ID
                                // supplies its kid ID, so setting up a known toy again links it to
                                // the same child.
                                String kidId = SetupToyStep1Actvity.kidName;
                                if(kidId == null) {
                                    Toy existing = Toymail.realm.where(Toy.class)
                                            .equalTo("deviceId", settings.getDeviceId())
                                            .findFirst();

                                    if (existing != null) kidId = existing.getKidId();
                                }

                                // No child is known, so the toy's identity is kept in setupParams
                                // and the user goes on to the avatar screen in child-setup mode.
                                if(kidId == null)
                                {
                                    setupParams = new Requests.SetupToyParams();
                                    setupParams.setDeviceId(settings.getDeviceId());
                                    setupParams.setModel(settings.getModel());
                                    setupParams.setAgentUrl(agentUrl);

                                    HashMap<String,Object> eventProps = new HashMap<>();
                                    eventProps.put("device_id", settings.getDeviceId());
                                    AnalyticsTracker.getInstance(SetupToyAfterBlinkupActvity.this).trackEvent("Add Toy", eventProps);

                                    titleView.setText(R.string.setupToyBlinkupSuccessOnlyTitle);
                                    // The success-only title and the hidden progress bar show
                                    // briefly before this screen finishes and the avatar screen
                                    // opens.
                                    subtitleView.setVisibility(View.GONE);
                                    findViewById(R.id.progress_bar).setVisibility(View.GONE);

                                    /* go to profile image select page */
                                    Intent intent = new Intent(SetupToyAfterBlinkupActvity.this, EditAvatarActivity.class);
                                    intent.putExtra("paramModal",true);
                                    intent.putExtra("paramChildSetup", true);
                                    startActivity(intent);
                                    finish();
                                }
                                else {
                                    HashMap<String, Object> eventProps = new HashMap<>();
                                    eventProps.put("device_id", settings.getDeviceId());
                                    eventProps.put("kid_id", kidId);
                                    AnalyticsTracker.getInstance(SetupToyAfterBlinkupActvity.this).trackEvent("Update Toy", eventProps);
                                    final String finalKidId = kidId;
                                    // A known child gets the toy linked directly, and no child
                                    // setup screens follow.
                                    ToymailApi2.createToy(settings.getDeviceId(), agentUrl, settings.getModel(), kidId, new ToymailApiCallback<Void>() {
                                        @Override
                                        public void onApiSuccess(Void result) {
                                            // Set before the UI changes, so the cancel button, now
                                            // labelled OK, leads to ToymailActivity.
                                            toySetUp = true;
                                            Kid kid = Toymail.realm.where(Kid.class).equalTo("id", finalKidId).findFirst();
                                            // The success title is formatted with the child's name
                                            // from Realm, or with the theToy string when the child
                                            // is not stored locally.
                                            titleView.setText(String.format(getResources().getString(R.string.setupToyBlinkupSuccessTitle), kid != null ? kid.getName() : getResources().getString(R.string.theToy)));
                                            cancelButton.setText(R.string.ok);
                                            subtitleView.setVisibility(View.GONE);
                                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onApiFailure(ToymailApiException e) {
                                            // A failed createToy is reported at once and is not
                                            // retried.
                                            reportFailure("post toy api error", e.getMessage());
                                        }
                                    });
                                }
                            }
                            else if (++retryCount > maxRetries) {
                                reportFailure("agent settings api error", ApiError.SERVER.getErrorDescription());
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchAgentSettings();
                                    }
                                }, 1000);
                            }
                        }

                        @Override
                        public void onApiFailure(ToymailApiException e) {
                            if (++retryCount > maxRetries) {
                                reportFailure("agent settings api error", e.getMessage());
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchAgentSettings();
                                    }
                                }, 1000);
                            }
                        }
                    });
                }
                else {
                    // The title switches to applying updates while waiting; a later success
                    // replaces it.
                    titleView.setText(R.string.applying_updates);
                    if (++retryCount > maxRetries) {
                        reportFailure("agent settings api error",ApiError.SERVER.getErrorDescription());
                    } else {
                        // Waits 10000 ms before reading again. If every read fails, the 12 retries
                        // add up to about two minutes of waiting plus request time.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchAgentSettings();
                            }
                        }, 10000);
                    }
                }
            }

            @Override
            public void onApiFailure(ToymailApiException e) {
                titleView.setText(R.string.applying_updates);
                if (++retryCount > maxRetries) {
                    reportFailure("agent settings api error", e.getMessage());
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchAgentSettings();
                        }
                    }, 10000);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try{
            if(garnoLixApi != null){
                garnoLixApi.destroy();
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void finish() {
        // The success, cancel and error routes all call finish, so the GarnoLix instance is
        // released on each of them before closing. Errors from destroy are ignored.
        try{
            if(garnoLixApi != null){
                garnoLixApi.destroy();
            }
        } catch (Exception ignored) {}
        super.finish();
    }

    private void reportFailure(String stage, String reason)
    {
        // Records the stage and reason together with the agent URL, then hands over to the
        // GarnoLix scan. Only the scan's callbacks open the error screen.
        Log.d("SetupToyAfterBlinkup", "Blinkup failed with " + stage + ": " + reason);
        HashMap<String, Object> eventProps = new HashMap<>();
        eventProps.put("stage", stage);
        eventProps.put("reason", reason);
        eventProps.put("agent", agentUrl);
        AnalyticsTracker.getInstance(SetupToyAfterBlinkupActvity.this).trackEvent("Blinkup Failed", eventProps);

        runGarnoLixScan();
    }

    private void showErrorScreen()
    {
        // Replaces this screen with the BlinkUp error screen. It is called only from the GarnoLix
        // scan callbacks.
        Intent intent = new Intent(SetupToyAfterBlinkupActvity.this, SetupToyBlinkupErrorActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    private void runGarnoLixScan() {
        Log.d("SetupToyAfterBlinkup", "GarnoLix analysis initiated");
        // garnoLixApi is assigned in onCreate, so it is set whenever a failure is reported.
        garnoLixApi.trackEvent("Blinkup Fail Quick Scan");
        // Error callbacks and a completed scan both end on the error screen. Only a scan that has
        // started keeps the user on this screen until it completes.
        garnoLixApi.runQuickAnalysis(new GarnoLixAnalysisHandler() {
            @Override
            public boolean onMissingLocationPermission() {
                return false;
            }

            @Override
            public boolean onLocationServicesDisabled() {
                return false;
            }

            @Override
            public void onErrorNoInternetConnection() {
                AnalyticsTracker.getInstance(SetupToyAfterBlinkupActvity.this).trackEvent("GarnoLix Scan Failed");
                // Scan errors such as no internet or no Wi-Fi skip the analysis: they log a
                // failure event and go straight to the error screen.
                showErrorScreen();
            }

            @Override
            public void onErrorInvalidApiKey() {
                AnalyticsTracker.getInstance(SetupToyAfterBlinkupActvity.this).trackEvent("GarnoLix Scan Failed");
                showErrorScreen();
            }

            @Override
            public void onErrorAnalysisAlreadyRunning() {
                AnalyticsTracker.getInstance(SetupToyAfterBlinkupActvity.this).trackEvent("GarnoLix Scan Failed");
                showErrorScreen();
            }

            @Override
            public void onErrorNoWifi() {
                AnalyticsTracker.getInstance(SetupToyAfterBlinkupActvity.this).trackEvent("GarnoLix Scan Failed");
                showErrorScreen();
            }

            @Override
            public void onAnalysisStarted() {
                AnalyticsTracker.getInstance(SetupToyAfterBlinkupActvity.this).trackEvent("GarnoLix Scan Started");
            }

            @Override
            public void onAnalysisProgress(float progress, int level) {
            }

            @Override
            public void onAnalysisComplete() {
                if (!analysisDone) {
                    analysisDone = true;
                    Log.d("SetupToyAfterBlinkup", "GarnoLix analysis Completed");
                    AnalyticsTracker.getInstance(SetupToyAfterBlinkupActvity.this).trackEvent("GarnoLix Scan Success");
                    showErrorScreen();
                }
            }
        });
    }
}
