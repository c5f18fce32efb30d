/*
 * Runs a four-step setup walkthrough in one container, swapping in one fragment per step and
 * ending with a BlinkUp device setup. Each step fragment and the video fragment call back into
 * this activity through the listener interfaces it implements. The activity then replaces the
 * fragment, updates the app bar title and moves the step counter. step and videoPlaying are the
 * state that every navigation path reads and writes, and both are saved so a recreated activity
 * can restore the title and button visibility. After next on step 4, startBlinkUp raises the
 * screen brightness and passes the saved network name and password to the BlinkUp controller,
 * whose results return through onActivityResult.
 */
package com.calmemex.toymail.settings.toysetupstep2;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarevel.blinkup.ServerErrorHandler;
import com.calmemex.chat.R;
import com.calmemex.toymail.settings.SetupToyAfterBlinkupActvity;
import com.calmemex.toymail.settings.SetupToyStep1Actvity;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class SetupToySteps2Activity extends AppCompatActivity implements SetupToyStep1Fragment.ListenerFragment1, SetupToyStep2Fragment.ListenerFragment2, SetupToyStep3Fragment.ListenerFragment3, SetupToyStep4Fragment.ListenerFragment4, SetupToyVideoFragment.ListenerFragmentVideo {
    private ToymailAppBar appBar;
    private com.drarevel.blinkup.BlinkupController blinkUp;
    /**
     * The current step, from 1 to 4 once onCreate has run. goBack, onVideoBack and onVideoNext
     * switch on it, and a value outside 1 to 4 falls to their empty default case.
     */
    private int step = 0;
    private Button playVideoButton;
    private Button getHelpButton;
    private Animator fadeInAnimator;
    private Animator fadeOutAnimator;
    private FrameLayout fragmentContainer;
    /**
     * Set to true while the video fragment is shown, when playVideoButton and getHelpButton are
     * hidden. When it is true, goBack treats back as leaving the video.
     */
    private boolean videoPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_toy_steps2);

        blinkUp = com.drarevel.blinkup.BlinkupController.getInstance();
        // The controller receives an Intent for SetupToyAfterBlinkupActvity before any step can
        // reach startBlinkUp.
        blinkUp.intentBlinkupComplete = new Intent(this, SetupToyAfterBlinkupActvity.class);

        ((TextView) findViewById(R.id.nav_title)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((Button) findViewById(R.id.play_video_button)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((Button) findViewById(R.id.get_help_button)).setTypeface(FontsHolder.Fonts.getBlackTypeface());

        appBar = (ToymailAppBar) findViewById(R.id.app_bar);
        appBar.setTitle(getString(R.string.step1));
        appBar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                goBack();
            }

            @Override
            public void onRightClicked() {
                // The right app bar action ends the whole walkthrough with RESULT_OK, whatever
                // step or video is showing.
                setResult(RESULT_OK);
                finish();
            }
        });

        playVideoButton = (Button) findViewById(R.id.play_video_button);
        playVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideo();
            }
        });

        getHelpButton = (Button) findViewById(R.id.get_help_button);
        getHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.showOkDialog(SetupToySteps2Activity.this, R.string.need_help_alert);
            }
        });

        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_placeholder);
        // Both animators target the fragment container, so each swap in showFragment fades the
        // container rather than the fragment's own views.
        fadeOutAnimator = AnimatorInflater.loadAnimator(this, R.animator.fade_out);
        fadeOutAnimator.setTarget(fragmentContainer);
        fadeInAnimator = AnimatorInflater.loadAnimator(this, R.animator.fade_in);
        fadeInAnimator.setTarget(fragmentContainer);

        // On recreation the fragment manager restores the fragment that was shown, so only step,
        // videoPlaying, the hidden buttons and the title are rebuilt here, without calling
        // showFragment.
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt("step", 1);
            videoPlaying = savedInstanceState.getBoolean("videoPlaying", false);
            if (videoPlaying) {
                playVideoButton.setVisibility(View.GONE);
                getHelpButton.setVisibility(View.GONE);
            }
            // step is between 1 and 4 here, so step - 1 indexes the four titles. For example, a
            // saved step of 3 gives index 2, which is R.string.step3.
            appBar.setTitle(getString(new int[]{R.string.step1, R.string.step2, R.string.step3, R.string.step4}[step - 1]));
        } else {
            // A fresh start shows step 1 and sets the counter to match.
            showFragment(new SetupToyStep1Fragment());
            step = 1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("step", step);
        outState.putBoolean("videoPlaying", videoPlaying);
    }

    private void showFragment(Fragment fragment) {
        // The fade-out and fade-in start one right after the other on the same container, and
        // commit() schedules the replace instead of running it at once, so the swap overlaps both
        // animations.
        fadeOutAnimator.start();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_placeholder, fragment);
        ft.commit();
        fadeInAnimator.start();
    }

    /**
     * Back from the video returns to the step it was opened on. Otherwise goes one step earlier:
     * back on step 3 shows step 2. Back on step 1 closes the activity.
     */
    private void goBack() {
        // While the video is shown, back closes it and returns to the step it was opened on,
        // without moving a step earlier.
        if (videoPlaying) {
            onVideoBack();
            return;
        }

        switch (step) {
            case 1:
                finish();
                break;
            case 2:
                showFragment(new SetupToyStep1Fragment());
                appBar.setTitle(getString(R.string.step1));
                step = 1;
                break;
            case 3:
                showFragment(new SetupToyStep2Fragment());
                appBar.setTitle(getString(R.string.step2));
                step = 2;
                break;
            case 4:
                showFragment(new SetupToyStep3Fragment());
                appBar.setTitle(getString(R.string.step3));
                step = 3;
                break;
            default:
                break;
        }
    }

    private void showVideo() {
        SetupToyVideoFragment fragment = new SetupToyVideoFragment();
        // step is left unchanged, so onVideoBack and onVideoNext still know which step the video
        // was opened from.
        videoPlaying = true;
        showFragment(fragment);
        playVideoButton.setVisibility(View.GONE);
        getHelpButton.setVisibility(View.GONE);
    }

    @Override
    public void onStep1Next() {
        // Each step's next callback moves exactly one step forward by setting the title, then the
        // fragment, then the counter. Here that is step 1 to step 2.
        appBar.setTitle(getString(R.string.step2));
        showFragment(new SetupToyStep2Fragment());
        step = 2;
    }

    @Override
    public void onStep2Next() {
        appBar.setTitle(getString(R.string.step3));
        showFragment(new SetupToyStep3Fragment());
        step = 3;
    }

    @Override
    public void onStep3Next() {
        appBar.setTitle(getString(R.string.step4));
        showFragment(new SetupToyStep4Fragment());
        step = 4;
    }

    @Override
    public void onStep4Next() {
        // Step 4 has no further screen, so its next button goes straight to BlinkUp, as the
        // video's next button does on step 4.
        startBlinkUp();
    }

    @Override
    public void onVideoBack() {
        videoPlaying = false;
        playVideoButton.setVisibility(View.VISIBLE);
        getHelpButton.setVisibility(View.VISIBLE);

        // Shows a new fragment for the step the video was opened on, and step keeps its value. For
        // example, a video opened on step 2 returns to a new SetupToyStep2Fragment with step still
        // 2.
        switch (step) {
            case 1:
                showFragment(new SetupToyStep1Fragment());
                appBar.setTitle(getString(R.string.step1));
                step = 1;
                break;
            case 2:
                showFragment(new SetupToyStep2Fragment());
                appBar.setTitle(getString(R.string.step2));
                step = 2;
                break;
            case 3:
                showFragment(new SetupToyStep3Fragment());
                appBar.setTitle(getString(R.string.step3));
                step = 3;
                break;
            case 4:
                showFragment(new SetupToyStep4Fragment());
                appBar.setTitle(getString(R.string.step4));
                step = 4;
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoNext() {
        videoPlaying = false;
        playVideoButton.setVisibility(View.VISIBLE);
        getHelpButton.setVisibility(View.VISIBLE);

        // Moves one step past the step the video was opened on. For example, from step 2 it shows
        // step 3 and sets step to 3.
        switch (step) {
            case 1:
                showFragment(new SetupToyStep2Fragment());
                appBar.setTitle(getString(R.string.step2));
                step = 2;
                break;
            case 2:
                showFragment(new SetupToyStep3Fragment());
                appBar.setTitle(getString(R.string.step3));
                step = 3;
                break;
            case 3:
                showFragment(new SetupToyStep4Fragment());
                appBar.setTitle(getString(R.string.step4));
                step = 4;
                break;
            case 4:
                // Step 4 has no next fragment, so the video fragment stays in the container while
                // BlinkUp starts, and step stays 4.
                startBlinkUp();
                break;
            default:
                break;
        }
    }

    private void startBlinkUp() {
        // Remember the current brightness settings, then switch to full manual brightness for the BlinkUp flash
        try {
            // The previous brightness level and mode are stored in UiHelper.dialogRequestCount and
            // UiHelper.dialogRetryCount, in that order. If any get or put throws, the rest of the
            // block is skipped and setupDevice below still runs.
            UiHelper.dialogRequestCount = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            UiHelper.dialogRetryCount = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        } catch (Exception e) {
        }
        String blinkupId = "YOUR_BLINKUP_API_KEY";
        // The network name and password come from the static fields SetupToyStep1Actvity.savedSsid
        // and savedPassword. setupDevice also gets this activity, blinkupId and an error handler
        // that overrides nothing.
        blinkUp.setupDevice(this, SetupToyStep1Actvity.savedSsid, SetupToyStep1Actvity.savedPassword, blinkupId, new ServerErrorHandler() {
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to blinkUp, whatever its requestCode, and super.onActivityResult is
        // not called.
        blinkUp.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the app bar back arrow. Because super is not
        // called, back only finishes the activity through goBack's step 1 case.
        goBack();
    }
}
