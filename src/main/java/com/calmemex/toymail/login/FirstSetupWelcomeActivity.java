/*
 * Welcome screen whose single button opens avatar editing with the paramUser and paramModal extras
 * set to true, then finishes itself. Back presses are ignored, so the button is the only way
 * forward.
 */
package com.calmemex.toymail.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.settings.EditAvatarActivity;
import com.calmemex.toymail.util.FontsHolder;

/**
 * Displays a welcome message and leads the user on to avatar setup.
 */
public class FirstSetupWelcomeActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_first_setup_welcome);
		
		TextView welcomeTitle =(TextView)findViewById(R.id.welcome_title);
		welcomeTitle.setTypeface(FontsHolder.Fonts.getRegularTypeface());
		
		Button confirmButton = (Button) findViewById(R.id.button_ok);
		confirmButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FirstSetupWelcomeActivity.this, EditAvatarActivity.class);
				intent.putExtra("paramUser", true);
				intent.putExtra("paramModal", true);
				startActivity(intent);
				// Finishing here keeps this screen out of the back stack, so backing out of avatar
				// editing does not return to it.
				finish();
			}
		});

	}
	
	/**
	 * The empty body skips super, so the back press does nothing.
	 */
	@Override
	public void onBackPressed() {
	    // Do not allow user to leave screen via back navigation
	}
}
