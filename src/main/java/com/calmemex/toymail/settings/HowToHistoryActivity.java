/*
 * Runs a three-screen help overlay with one step counter: each press of the done button fades the
 * layout out, swaps the image, headline and description, and fades it back in, and the third press
 * closes the activity. It records that this help was seen as soon as it opens, before any step is
 * shown.
 */
package com.calmemex.toymail.settings;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.FontsHolder;

/**
 * Shows the message history help overlay.
 */
public class HowToHistoryActivity extends Activity {
	private RelativeLayout layout;
	private ImageView image;
	private Animator fadeOutAnimator;
	private Animator fadeInAnimator;
	/**
	 * 0 is the layout's initial content; the done button moves it 0→1→2 and finishes on 2.
	 */
	private int currentStep = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overlay);

		// messageView and descView are not declared final, yet the anonymous listener reads them;
		// this compiles on Java 8 and later because neither is ever reassigned.
		TextView messageView = ((TextView) findViewById(R.id.overlayMessage));
		TextView descView = (TextView) findViewById(R.id.overlayMessageDesc);
		layout = (RelativeLayout) findViewById(R.id.messages_overlay_layout);
		fadeOutAnimator = AnimatorInflater.loadAnimator(this, R.animator.fade_out);
		fadeOutAnimator.setTarget(layout);
		fadeInAnimator = AnimatorInflater.loadAnimator(this, R.animator.fade_in);
		fadeInAnimator.setTarget(layout);

		messageView.setTypeface(FontsHolder.Fonts.getBlackTypeface());
		descView.setTypeface(FontsHolder.Fonts.getMediumTypeface());
		((TextView) findViewById(R.id.overlay_done_button)).setTypeface(FontsHolder.Fonts.getBlackTypeface());

		image = (ImageView) findViewById(R.id.overlay_image);

		// Marked on open, so leaving by back before the last screen still counts as seen.
		AppPreferences.markHelpHistSeen();

		findViewById(R.id.overlay_done_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentStep == 0) {
					fadeOutAnimator.start();

					image.setImageResource(R.drawable.help_msg_3_shareless);
					messageView.setText(R.string.overlay_message_3);
					descView.setText(R.string.overlay_desc_3);

					fadeInAnimator.start();
					currentStep = 1;
				} else if (currentStep == 1) {
					// Last screen: empty description, the extra overlay image made visible and the
					// button relabelled ok; the next press is step 2, which finishes.
					fadeOutAnimator.start();

					image.setImageResource(R.drawable.help_msg_4_shareless);
					messageView.setText(R.string.overlay_message_4);
					descView.setText("");
					findViewById(R.id.overlayMessageImage).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.overlay_done_button)).setText(R.string.ok);

					fadeInAnimator.start();

					currentStep = 2;
				} else if (currentStep == 2) {
					finish();
				}
			}
		});
	}
}
