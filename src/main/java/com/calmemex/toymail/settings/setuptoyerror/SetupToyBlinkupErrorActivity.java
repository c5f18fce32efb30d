package com.calmemex.toymail.settings.setuptoyerror;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.settings.SetupToyStep1Actvity;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.widget.ToymailAppBar;

/**
 * Shown after a failed BlinkUp and the network scan that follows it. One placeholder holds the
 * error fragment that fits what happened before:
 * - the first failure of a setup: SetupToyErrorFragment6 (check the Wi-Fi name and password).
 * - a repeated failure (AppPreferences.isShowSecondBlinkupError): SetupToyErrorFragment9 asks
 *   whether the toy's light turned green. Yes leads to SetupToyErrorFragment8, No to
 *   SetupToyErrorFragment5, and the answer is kept as the SetupErrorState.
 * - a failure after that answer: SetupToyErrorFragment7 (green light) or SetupToyErrorFragment81
 *   (no green light), which end the setup.
 * Trying again reopens the Wi-Fi step with SetupToyParamError (no pre-steps, password shown) and
 * SetupToyParamShowSecondError, for the same kid.
 */
public class SetupToyBlinkupErrorActivity extends AppCompatActivity implements
        SetupToyErrorFragment5.SetupToyErrorFragment5Listener,
        SetupToyErrorFragment6.SetupToyErrorFragment6Listener,
        SetupToyErrorFragment7.SetupToyErrorFragment7Listener,
        SetupToyErrorFragment8.SetupToyErrorFragment8Listener,
        SetupToyErrorFragment81.SetupToyErrorFragment81Listener,
        SetupToyErrorFragment9.SetupToyErrorFragment9Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_toy_blinkup_error);

        ((TextView) findViewById(R.id.nav_title)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ToymailAppBar appBar = (ToymailAppBar) findViewById(R.id.app_bar);
        appBar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                leaveSetup();
            }

            @Override
            public void onRightClicked() {
                leaveSetup();
            }
        });

        if (savedInstanceState != null) {
            // The fragment manager restores the fragment on screen.
            return;
        }
        if (!AppPreferences.isShowSecondBlinkupError()) {
            AppPreferences.setSecondBlinkupGreenLight(SetupErrorState.NOT_ANSWERED);
            showFragment(new SetupToyErrorFragment6());
        } else {
            switch (AppPreferences.getSecondBlinkupGreenLight()) {
                case GREEN_LIGHT:
                    showFragment(new SetupToyErrorFragment7());
                    break;
                case NO_GREEN_LIGHT:
                    showFragment(new SetupToyErrorFragment81());
                    break;
                default:
                    showFragment(new SetupToyErrorFragment9());
                    break;
            }
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_placeholder, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Back to the Wi-Fi step. CLEAR_TOP closes the setup screens above it.
     */
    private void tryAgain() {
        Intent intent = new Intent(this, SetupToyStep1Actvity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SetupToyParamError", true);
        intent.putExtra("SetupToyParamShowSecondError", true);
        intent.putExtra("SetupToyParamKid", SetupToyStep1Actvity.kidName);
        startActivity(intent);
        finish();
    }

    /**
     * Ends the setup on the main screen and forgets the answers of this setup.
     */
    private void leaveSetup() {
        AppPreferences.setSecondBlinkupGreenLight(SetupErrorState.NOT_ANSWERED);
        AppPreferences.setShowSecondBlinkupError(false);
        Intent intent = new Intent(this, ToymailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        leaveSetup();
    }

    @Override
    public void onOkClicked() {
        tryAgain();
    }

    @Override
    public void onYesClicked() {
        AppPreferences.setSecondBlinkupGreenLight(SetupErrorState.GREEN_LIGHT);
        showFragment(new SetupToyErrorFragment8());
    }

    @Override
    public void onNoClicked() {
        AppPreferences.setSecondBlinkupGreenLight(SetupErrorState.NO_GREEN_LIGHT);
        showFragment(new SetupToyErrorFragment5());
    }

    @Override
    public void onDoneClicked2() {
        tryAgain();
    }

    @Override
    public void onOkClicked2() {
        tryAgain();
    }

    @Override
    public void onDoneClicked3() {
        leaveSetup();
    }

    @Override
    public void onDoneClicked() {
        leaveSetup();
    }
}
