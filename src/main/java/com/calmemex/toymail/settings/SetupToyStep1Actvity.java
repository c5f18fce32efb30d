/*
 * First step of toy setup, where the parent enters the home Wi-Fi name and password. onCreate
 * builds no layout until the user-consent request returns. A failed request closes the screen, a
 * refused consent opens ParentalActivity, and only an accepted consent runs initViews. initViews
 * prefills the network name from the current connection and the password from earlier static
 * values or the stored account password. Next or the keyboard Done action runs validateAndProceed,
 * and saveAndContinue copies the values into static fields and opens the second step. An OK result
 * from a started screen closes this one.
 */
package com.calmemex.toymail.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.settings.check5gwifi.Check5gWifiActivity;
import com.calmemex.toymail.settings.toysetuppresteps.SetupToyPreStepsActivity;
import com.calmemex.toymail.settings.toysetupstep2.SetupToySteps2Activity;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class SetupToyStep1Actvity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it outlives this instance; set from the SetupToyParamKid extra in initViews.
     */
    public static String kidName;

    /**
     * Written by saveAndContinue. Because they are static, they survive this activity being
     * finished and started again, which lets initViews refill the password when the same network
     * name comes back. Both are cleared when no Wi-Fi connection is found.
     */
    public static String savedSsid = null;
    public static String savedPassword = null;

    /**
     * Set from the SetupToyParamError extra; when true, the pre-steps screen is not opened and the
     * password starts unmasked.
     */
    public static boolean hasError = false;

    private TextView showHideToggle;
    private EditText passwordInput;
    private EditText ssidInput;
    /**
     * Starts false to match the masked field, unless hasError makes it true in initViews.
     */
    private boolean passwordVisible;
    private boolean showSecondError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is inflated here; setContentView waits for the consent reply, so the input
        // fields used by the handlers stay null until initViews runs.
        loadUserConsent();
    }

    @Override
    public void onClick(View view) {
        // Only the show/hide toggle is registered with this listener; the next button has its own.
        switch (view.getId()) {
            case R.id.setup_toy_show_hide:
                togglePasswordVisibility();
                break;
        }
    }

    /**
     * Checks run in this order and stop at the first failure: blank name (a name of only spaces
     * counts as blank), empty password, then a name ending in 5g. The password is not trimmed, so
     * a single space counts as entered. The empty-password dialog can still lead on to the 5g
     * check and saving.
     */
    private void validateAndProceed() {
        if (ssidInput.getText().toString().trim().isEmpty()) {
            showNoSsidDialog();
        } else if (passwordInput.getText().length() == 0) {
            showNoPasswordDialog();
        } else if (is5gNetwork(ssidInput.getText().toString())) {
            show5gWifiDialog();
        } else {
            saveAndContinue();
        }
    }

    /**
     * A null transformation method shows plain text, and a new PasswordTransformationMethod masks
     * it again. The toggle label names what the next tap will do.
     */
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        if (passwordVisible)
        {
            passwordInput.setTransformationMethod(null);
            showHideToggle.setText(R.string.hide);
        }
        else
        {
            passwordInput.setTransformationMethod(new PasswordTransformationMethod());
            showHideToggle.setText(R.string.show);
        }
    }


    /**
     * Shown from initViews when there is no connection info or no BSSID; it only informs, and the
     * form stays usable for typing a name by hand.
     */
    private void showNoWifiDialog() {
        final View contentView = View.inflate(this, R.layout.setup_toy_dialog_no_wifi, null);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        title.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(contentView).create();
        Button button = (Button) contentView.findViewById(R.id.button_ok);
        button.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Offers two ways on. Updating the Wi-Fi opens Check5gWifiActivity and finishes this step.
     * Continuing calls saveAndContinue with the values already entered.
     */
    private void show5gWifiDialog() {
        final View contentView = View.inflate(this, R.layout.check_5g_wifi_dialog, null);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        title.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(contentView).create();
        Button button = (Button) contentView.findViewById(R.id.button_update_wifi);
        button.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetupToyStep1Actvity.this, Check5gWifiActivity.class);
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        });
        button = (Button) contentView.findViewById(R.id.button_continue);
        button.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndContinue();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showNoSsidDialog() {
        final View contentView = View.inflate(this, R.layout.setup_toy_dialog_no_ssid, null);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        title.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(contentView).create();
        Button button = (Button) contentView.findViewById(R.id.button_ok);
        button.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lets the user go on without a password. OK runs the rest of validateAndProceed, the 5g check
     * and then saveAndContinue, so the 5g warning still applies. Cancel returns to the form.
     */
    private void showNoPasswordDialog() {
        final View contentView = View.inflate(this, R.layout.setup_toy_dialog_no_password, null);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        title.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(contentView).create();
        Button button = (Button) contentView.findViewById(R.id.button_ok);
        button.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (is5gNetwork(ssidInput.getText().toString())) {
                    show5gWifiDialog();
                } else {
                    saveAndContinue();
                }
            }
        });
        button = (Button) contentView.findViewById(R.id.button_cancel);
        button.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The network name is trimmed here, after validation. A name made only of spaces fails the
     * empty check and never reaches this point.
     */
    private void saveAndContinue() {
        savedSsid = ssidInput.getText().toString().trim();
        savedPassword = passwordInput.getText().toString();
        // Request code 0 is not checked; onActivityResult finishes on an OK result from any
        // request.
        startActivityForResult(new Intent(this, SetupToySteps2Activity.class), 0);
    }

    /*
    Whether the network name ends with "5g" (case-insensitive)
     */
    private boolean is5gNetwork(String ssid) {
        // Example: "Home-5G" lowercases to "home-5g", whose last two characters are "5g", so the
        // result is true; "5G" alone is also true, and "G" fails the length check before substring
        // runs.
        return ssid.length() >= 2 && ssid.toLowerCase().substring(ssid.length() - 2, ssid.length()).equals("5g");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts, including 10 from the pre-steps screen, so an OK result from
        // either the pre-steps or the second step ends this step.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }


    /**
     * The progress dialog covers the whole request; each callback path dismisses it first.
     */
    private void loadUserConsent() {
        final AlertDialog dialog = UiHelper.createProgressDialog(this);
        ToymailApi2.getUserConsent(new ToymailApiCallback() {

            @Override
            public void onApiSuccess(Object o) {
                Responses.UserConsentResponse userConsentResponse = (Responses.UserConsentResponse) o;
                handleUserConsent(userConsentResponse);
            }

            private void handleUserConsent(Responses.UserConsentResponse userConsentResponse) {
                UiHelper.dismissDialog(dialog);
                // A null response only dismisses the dialog, and neither branch below runs.
                if (userConsentResponse != null) {
                    if (!userConsentResponse.ok) {
                        Intent intent = new Intent(SetupToyStep1Actvity.this, ParentalActivity.class);
                        // CLEAR_TOP brings back an existing ParentalActivity in the task, if there
                        // is one, and removes the activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        initViews();
                    }
                }
            }

            @Override
            public void onApiFailure(ToymailApiException e) {
                UiHelper.dismissDialog(dialog);
                Toast.makeText(SetupToyStep1Actvity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                // Closing is needed here because the views were never built.
                finish();
            }
        });
    }

    private void initViews() {
        // Runs only after consent is accepted.
        kidName = getIntent().getStringExtra("SetupToyParamKid");

        hasError = getIntent().getBooleanExtra("SetupToyParamError", false);

        // Without an error, the pre-steps screen is opened on top with request code 10; the layout
        // below is still built underneath.
        if (!hasError){
            startActivityForResult(new Intent(this, SetupToyPreStepsActivity.class),10);
        }

        showSecondError = getIntent().getBooleanExtra("SetupToyParamShowSecondError",false);
        AppPreferences.setShowSecondBlinkupError(showSecondError);
        setContentView(R.layout.activity_setup_toy_step_1);

        Button nextButton = (Button) findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndProceed();
            }
        });

        final ToymailAppBar appBar = (ToymailAppBar) findViewById(R.id.app_bar);
        appBar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                SetupToyStep1Actvity.this.finish();
            }

            @Override
            public void onRightClicked() {
                SetupToyStep1Actvity.this.finish();
            }
        });

        nextButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        showHideToggle = (TextView) findViewById(R.id.setup_toy_show_hide);
        showHideToggle.setOnClickListener(this);
        showHideToggle.setTypeface(FontsHolder.Fonts.getMediumTypeface());


        passwordInput = (EditText) findViewById(R.id.setup_toy_edit_password);
        passwordInput.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        // The Done key runs the same validation as the next button; other editor actions return
        // false and get default handling.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndProceed();
                    return true;
                }

                return false;
            }
        });
        // After a failed attempt the password starts unmasked, and passwordVisible is set to match
        // so that the first toggle tap masks it.
        if (hasError)
        {
            passwordVisible = true;
            passwordInput.setTransformationMethod(null);
            showHideToggle.setText(R.string.hide);
        }

        ssidInput = (EditText) findViewById(R.id.setup_toy_edit_ssid);
        ssidInput.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        TextView homeWifi = (TextView) findViewById(R.id.setup_toy_wifi_home_use);
        homeWifi.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();

        // No connection info or no BSSID is treated as not being on Wi-Fi, and the static name and
        // password are cleared so that a later pass cannot offer them.
        if (info == null || info.getBSSID() == null) {
            showNoWifiDialog();
            savedSsid = null;
            savedPassword = null;
        }
        else {
            String ssid;
            ssid = info.getSSID();
            // Strip the surrounding quotes Android adds to SSIDs
            if (ssid.length() > 2 && "\"".equals(ssid.substring(0, 1))) {
                // Example: the 6-character value Home wrapped in quotes becomes Home; only the
                // first character is checked, and the last one is dropped.
                ssid = ssid.substring(1, ssid.length() - 1);
            }

            // An empty name leaves the field blank and the password untouched.
            if (ssid.length() > 0) {
                TextView ssidText = (TextView) findViewById(R.id.setup_toy_edit_ssid);
                ssidText.setText(ssid);
                // Order of password sources: first the static value from an earlier pass for the
                // same network, then the account's stored Wi-Fi password when the name matches the
                // one in AppPreferences. If neither applies, the field stays empty.
                if (ssid.equals(savedSsid) && savedPassword != null) {
                    passwordInput.setText(savedPassword);
                }
                else if (ssid.equals(AppPreferences.getWifiSsid())) {
                    String password = Toymail.accountStore.getWifiPassword();
                    if (password != null) {
                        passwordInput.setText(password);
                    }
                }
                passwordInput.requestFocus();
                // Keeps the keyboard open on the password field, since the name is already filled.
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
        // The optional note is shown after the form is fully set up.
        if (getIntent().getBooleanExtra("SetupToyParamPopupNote", false)){
            UiHelper.showOkDialog(this, R.string.setupToyWifiHomeUsePopup);
        }
    }
}
