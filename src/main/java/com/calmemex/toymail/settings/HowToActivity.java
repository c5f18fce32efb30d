/*
 * Runs a six-screen help walkthrough driven by one step counter. onCreate lays the screen out edge
 * to edge on Lollipop and later, sets fonts, records that help was seen, and wires two buttons.
 * Each press of the done button moves currentStep on by one and swaps the image, headline and
 * description between a fade-out and a fade-in of the whole layout. The last screen shows an extra
 * image, hides skip and relabels the button, and one more press closes the activity. Skip closes
 * it from any step.
 */
package com.calmemex.toymail.settings;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.FontsHolder;

/**
 * Shows the step-by-step help walkthrough.
 */
public class HowToActivity extends Activity {
	private RelativeLayout layout;
	private ImageView image;
	private Animator fadeOutAnimator;
	private Animator fadeInAnimator;
	/**
	 * Index of the screen on show, 0 being the layout's initial content; the done button moves it
	 * 0→1→…→5 and finishes on 5. It lives only in this field, so a recreated activity starts again
	 * at 0.
	 */
	private int currentStep = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lets content draw behind the status bar, which the next line makes transparent;
			// setStatusBarColor needs API 21, hence the version check.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}


		layout = (RelativeLayout) findViewById(R.id.how_to_layout);
		// Both animators target the same root layout, so every step fades the whole screen, not
		// just the changed views.
		fadeOutAnimator = AnimatorInflater.loadAnimator(this, R.animator.fade_out);
		fadeOutAnimator.setTarget(layout);
		fadeInAnimator = AnimatorInflater.loadAnimator(this, R.animator.fade_in);
		fadeInAnimator.setTarget(layout);


		final TextView messageView = (TextView) findViewById(R.id.howMessage);
		final TextView descView = (TextView) findViewById(R.id.howMessageDesc);
		messageView.setTypeface(FontsHolder.Fonts.getBlackTypeface());
		descView.setTypeface(FontsHolder.Fonts.getRegularTypeface());

		((TextView) findViewById(R.id.how_to_done_button)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
		((TextView) findViewById(R.id.how_to_skip_button)).setTypeface(FontsHolder.Fonts.getBlackTypeface());


		image = (ImageView)findViewById(R.id.how_to_image);

		// Called as soon as the screen opens, so leaving early through skip or back still counts
		// as seen.
		AppPreferences.markHelpSeen();

		findViewById(R.id.how_to_done_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentStep == 0) {
					// The fade-in is started right after the fade-out in the same click, and the
					// new content is set between the two calls without waiting for either
					// animation to end.
					fadeOutAnimator.start();

					image.setImageResource(R.drawable.help_home_2);
					messageView.setText(R.string.help_message_2);
					descView.setText(R.string.help_message_desc_2);

					fadeInAnimator.start();
					currentStep = 1;
				} else if (currentStep == 1) {
					fadeOutAnimator.start();

					image.setImageResource(R.drawable.help_home_3);
					messageView.setText(R.string.help_message_3);
					descView.setText(R.string.help_message_desc_3);

					fadeInAnimator.start();

					currentStep = 2;
				} else if (currentStep == 2) {
					fadeOutAnimator.start();

					image.setImageResource(R.drawable.help_msg_1_shareless);
					messageView.setText(R.string.overlay_message_1);
					descView.setText(R.string.overlay_desc_1);

					fadeInAnimator.start();
					currentStep = 3;
				} else if (currentStep == 3) {
					fadeOutAnimator.start();

					image.setImageResource(R.drawable.help_msg_3_shareless);
					messageView.setText(R.string.overlay_message_3);
					descView.setText(R.string.overlay_desc_3);

					fadeInAnimator.start();

					currentStep = 4;

				} else if (currentStep == 4) {
					// Final screen: the description is blanked, overlayMessageImage is revealed,
					// skip is hidden and done is relabelled, so the next press reaches step 5 and
					// finishes.
					fadeOutAnimator.start();

					image.setImageResource(R.drawable.help_msg_4_shareless);
					messageView.setText(R.string.overlay_message_4);
					descView.setText("");
					findViewById(R.id.overlayMessageImage).setVisibility(View.VISIBLE);
					findViewById(R.id.how_to_skip_button).setVisibility(View.GONE);
					((TextView) findViewById(R.id.how_to_done_button)).setText(R.string.done);

					fadeInAnimator.start();
					currentStep = 5;
				} else if (currentStep == 5) {
					// Step 5 is the only state in which done finishes; any value outside 0–5 makes
					// the click do nothing.
					finish();
				}
			}
		});
		// Skip finishes from any step, with no confirmation.
		findViewById(R.id.how_to_skip_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
