/*
 * Final step of toy setup. It fixes default wake and sleep times on the shared static
 * SetupToyAfterBlinkupActvity.setupParams, saves the toy with ToymailApi2.setupToy, then syncs
 * contacts and moves on to NewUserChildGuardianActivity. setupParams is filled by earlier setup
 * screens. This activity clears it on completion or when the user confirms abandoning setup, and
 * restarts at ToymailActivity if it is already null. The two requests run in sequence, with the
 * second started only from the first's success callback. Either failure shows a retry button that
 * repeats both.
 */
package com.calmemex.toymail.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.api.support.puttoyresponse.PutToyResponse;
import com.calmemex.toymail.login.NewUserChildGuardianActivity;
import com.calmemex.toymail.util.AnalyticsTracker;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

import java.util.HashMap;

public class SetupChildAwakeTimeActivity extends Activity {

    /**
     * Holds the kid id from the setupToy response. It is passed on as an extra only when
     * non-empty.
     */
    private String childId = "";
    TextView savingChildText;
    Button retryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_child_awake_time);

        savingChildText = (TextView) findViewById(R.id.saving_child);
        savingChildText.setTypeface(FontsHolder.Fonts.getRegularTypeface());

        if (SetupToyAfterBlinkupActvity.setupParams != null) {
            SetupToyAfterBlinkupActvity.setupParams.setWakeTime("9:00 am");
            SetupToyAfterBlinkupActvity.setupParams.setSleepTime("7:00 pm");
            saveAwakeTime();

            retryButton = (Button) findViewById(R.id.retry);
            retryButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveAwakeTime();
                    // The retry button is hidden while the attempt runs, and showSaveError makes
                    // it visible again if that attempt fails.
                    retryButton.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // Setup params were destroyed....start over.
            Intent intent = new Intent(this, ToymailActivity.class);
            // With CLEAR_TOP, an existing ToymailActivity in the task is brought forward and the
            // setup screens above it are removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Back does not leave directly but asks to abandon setup. Confirming clears setupParams, so
     * the collected setup data is dropped. Cancel keeps this screen.
     */
    @Override
    public void onBackPressed() {
        final View abandonView = View.inflate(this, R.layout.setup_toy_dialog_abandon, null);
        TextView title = (TextView)abandonView.findViewById(R.id.title);
        title.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        final AlertDialog abandonDialog = new AlertDialog.Builder(this).setView(abandonView).create();

        Button okButton = (Button)abandonView.findViewById(R.id.button_ok);
        okButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abandonDialog.dismiss();
                SetupToyAfterBlinkupActvity.setupParams = null;
                SetupChildAwakeTimeActivity.this.finish();
            }
        });

        Button cancelButton = (Button)abandonView.findViewById(R.id.button_cancel);
        cancelButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abandonDialog.dismiss();
            }
        });

        abandonDialog.show();
    }


    private void saveAwakeTime() {
        // A new progress dialog is made per attempt. It is dismissed either on final success or in
        // showSaveError.
        final AlertDialog progressDialog = UiHelper.createProgressDialog(this);
        savingChildText.setText(R.string.saving_child);
        ToymailApi2.setupToy(SetupToyAfterBlinkupActvity.setupParams, new ToymailApiCallback() {

            @Override
            public void onApiSuccess(Object response) {
                handlePutToyResponse((PutToyResponse) response);
            }

            @Override
            public void onApiFailure(ToymailApiException e) {
                showSaveError(progressDialog);
            }

            public void handlePutToyResponse(PutToyResponse putsetup) {

                // The kid id is read from the nested kid object of the setupToy response.
                childId = putsetup.kid.id;

                // The toy was saved, so continue with the follow-up request.
                ToymailApi2.syncContacts(new ToymailApiCallback() {
                    @Override
                    public void onApiSuccess(Object response) {
                        handleSaveSuccess((Void) response);
                    }

                    public void handleSaveSuccess(Void v) {
                        UiHelper.dismissDialog(progressDialog);

                        // Set the initial setup params back to null
                        SetupToyAfterBlinkupActvity.setupParams = null;

                        Intent intent = new Intent(SetupChildAwakeTimeActivity.this, NewUserChildGuardianActivity.class);
                        // The guardian screen gets the kid id extra only when the setupToy
                        // response supplied one.
                        if(!childId.isEmpty()) {
                            intent.putExtra(NewUserChildGuardianActivity.kidIdParam, childId);
                        }
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onApiFailure(ToymailApiException e) {
                        showSaveError(progressDialog);
                    }
                });
            }
        });
    }


    /**
     * Handles a failure of either request. It closes the progress dialog, shows the error text,
     * the retry button and a toast, then logs an "Error Put Toy" analytics event. That event
     * carries the app version, a fixed env of "prod", and the device id, agent URL, model and name
     * read from setupParams. Because both requests report through here, the event name also covers
     * a failed contact sync.
     */
    private void showSaveError(AlertDialog progressDialog) {
        UiHelper.dismissDialog(progressDialog);

        savingChildText.setText(R.string.unknown_error);
        retryButton.setVisibility(View.VISIBLE);

        Toast.makeText(SetupChildAwakeTimeActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();

        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("ver", Toymail.appVersion);
        properties.put("env", "prod");
        properties.put("device_id", SetupToyAfterBlinkupActvity.setupParams.getDeviceId());
        properties.put("agent", SetupToyAfterBlinkupActvity.setupParams.getAgentUrl());
        properties.put("model", SetupToyAfterBlinkupActvity.setupParams.getModel());
        properties.put("name", SetupToyAfterBlinkupActvity.setupParams.getName());
        AnalyticsTracker.getInstance(SetupChildAwakeTimeActivity.this).trackEvent("Error Put Toy", properties);
    }
}
