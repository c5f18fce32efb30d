/*
 * Walks the user through three preparatory toy setup steps, each a fragment swapped into one
 * placeholder, with an optional video that can replace the current step. The int step (1 to 3,
 * showing the StepTwo, StepThree and StepFour fragments) and the videoShown flag are the shared
 * state. Step-fragment callbacks advance step, the video fragment's back and next callbacks return
 * to it or move past it, and goBack serves both back buttons. Both values survive recreation.
 */
package com.calmemex.toymail.settings.toysetuppresteps;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.settings.setuptoyerror.StepFourFragment;
import com.calmemex.toymail.settings.setuptoyerror.StepThreeFragment;
import com.calmemex.toymail.settings.setuptoyerror.StepTwoFragment;
import com.calmemex.toymail.settings.toysetupstep2.SetupToyVideoFragment;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class SetupToyPreStepsActivity extends AppCompatActivity implements
        StepTwoFragment.StepTwoListener, StepThreeFragment.StepThreeListener,
        StepFourFragment.StepFourListener, SetupToyVideoFragment.ListenerFragmentVideo {

    /**
     * Stays 0 only until onCreate sets it; numbering runs one behind the fragment names, e.g. step
     * 2 shows StepThreeFragment.
     */
    private int step = 0;

    private ToymailAppBar appBar;

    private Button playVideoButton;
    private Button getHelpButton;

    private FrameLayout fragmentPlaceholder;

    /**
     * True while the video fragment occupies the placeholder; step keeps the step the video was
     * opened from.
     */
    private boolean videoShown = false;

    private Animator fadeOutAnimator;
    private Animator fadeInAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_toy_pre_pairing);

        TextView title = (TextView)findViewById(R.id.nav_title);
        title.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        playVideoButton = (Button)findViewById(R.id.play_video_button);
        playVideoButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        getHelpButton = (Button)findViewById(R.id.get_help_button);
        getHelpButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        appBar = (ToymailAppBar)findViewById(R.id.app_bar);
        // The right button closes with RESULT_OK from any step, even while the video is showing.
        appBar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                 goBack();
            }

            @Override
            public void onRightClicked() {
                setResult(RESULT_OK);
                finish();
            }
        });

        playVideoButton = (Button)findViewById(R.id.play_video_button);
        playVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVideo();
            }
        });
        getHelpButton = (Button)findViewById(R.id.get_help_button);
        getHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiHelper.showOkDialog(SetupToyPreStepsActivity.this, R.string.need_help_alert);
            }
        });

        fragmentPlaceholder = (FrameLayout)findViewById(R.id.fragment_placeholder);

        fadeOutAnimator = AnimatorInflater.loadAnimator(this, R.animator.fade_out);
        fadeOutAnimator.setTarget(fragmentPlaceholder);

        fadeInAnimator = AnimatorInflater.loadAnimator(this, R.animator.fade_in);
        fadeInAnimator.setTarget(fragmentPlaceholder);


        // On recreation the fragment manager restores the displayed fragment itself, so only the
        // fields and the hidden buttons are reapplied here; calling showFragment would replace
        // that fragment.
        if (savedInstanceState != null) {
            // Falls back to 1, the first step, if the key is absent.
            step = savedInstanceState.getInt("step", 1);
            videoShown = savedInstanceState.getBoolean("videoShown", false);
            if (videoShown) {
                playVideoButton.setVisibility(View.GONE);
                getHelpButton.setVisibility(View.GONE);
            }
        } else {
            showFragment(new StepTwoFragment());
            step = 1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("step", step);
        outState.putBoolean("videoShown", videoShown);
    }

    /**
     * Uses replace without addToBackStack, so the placeholder holds one fragment and back
     * navigation is handled by goBack rather than by the fragment back stack.
     */
    private void showFragment(Fragment fragment) {
        fadeOutAnimator.start();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_placeholder, fragment);
        fragmentTransaction.commit();
        fadeInAnimator.start();
    }


    /**
     * Back from the video returns to the step it was opened on. Otherwise step 1 closes with
     * RESULT_OK and step 2 goes back to step 1; any other step value changes no fragment.
     */
    private void goBack() {

        if (videoShown) {
            onVideoBack();
            return;
        }

        switch (step) {
            case 1: {
                setResult(RESULT_OK);
                finish();
                break;
            }

            case 2: {
                showFragment(new StepTwoFragment());
                step = 1;
                break;
            }
        }
    }

    /**
     * step is left unchanged so onVideoBack and onVideoNext know where the video was opened; from
     * step 2, for example, next shows StepFourFragment and sets step 3, while back shows
     * StepThreeFragment again.
     */
    private void showVideo() {
        SetupToyVideoFragment setupToyVideoFragment = new SetupToyVideoFragment();

        videoShown = true;
        showFragment(setupToyVideoFragment);

        playVideoButton.setVisibility(View.GONE);
        getHelpButton.setVisibility(View.GONE);
    }

    /**
     * Re-creates the fragment for the current step, since showVideo replaced it; the step
     * assignments keep the same value. A step outside 1 to 3 leaves the video fragment in place.
     */
    @Override
    public void onVideoBack() {
        videoShown = false;
        playVideoButton.setVisibility(View.VISIBLE);
        getHelpButton.setVisibility(View.VISIBLE);

        // show again the fragment of the current step
        switch (step) {
            case 1: {
                showFragment(new StepTwoFragment());
                step = 1;
                break;
            }

            case 2: {
                showFragment(new StepThreeFragment());
                step = 2;
                break;
            }

            case 3: {
                showFragment(new StepFourFragment());
                step = 3;
                break;
            }
        }
    }

    /**
     * Advances one step past the step the video was opened on. From step 3 it finishes without
     * setting a result, unlike back at step 1 and the app bar's right button, which set RESULT_OK.
     */
    @Override
    public void onVideoNext() {
        videoShown = false;
        playVideoButton.setVisibility(View.VISIBLE);
        getHelpButton.setVisibility(View.VISIBLE);


        switch (step) {
            case 1: {
                showFragment(new StepThreeFragment());
                step = 2;
                break;
            }

            case 2: {
                showFragment(new StepFourFragment());
                step = 3;
                break;
            }

            case 3: {
                finish();
                break;
            }
        }
    }

    /**
     * Overridden so the system back key follows the same step logic as the app bar instead of
     * closing the activity.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * The step-fragment callbacks each move forward by one: 1 to 2 here, and 2 to 3 in
     * onStepThreeDone.
     */
    @Override
    public void onStepTwoDone() {
        showFragment(new StepThreeFragment());
        step = 2;
    }

    @Override
    public void onStepThreeDone() {
        showFragment(new StepFourFragment());
        step = 3;
    }

    /**
     * Ends the activity without setting a result.
     */
    @Override
    public void onShowDialog() {
        finish();
    }
}
