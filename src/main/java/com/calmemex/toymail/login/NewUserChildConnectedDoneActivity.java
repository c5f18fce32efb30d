/*
 * Final step of new-user setup, showing the done message. Its button opens the main activity and
 * finishes this one. Back presses are ignored, so the button is the only exit.
 */
package com.calmemex.toymail.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.util.FontsHolder;

/**
 * Informs the new user that the connection is done and leads on to the main screen.
 */
public class NewUserChildConnectedDoneActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_new_user_child_connected_done);

		TextView doneTitle =(TextView)findViewById(R.id.done_title);
		doneTitle.setTypeface(FontsHolder.Fonts.getBlackTypeface());
		TextView doneMessage =(TextView)findViewById(R.id.done_message);
		doneMessage.setTypeface(FontsHolder.Fonts.getRegularTypeface());
		
		Button confirmButton = (Button) findViewById(R.id.button_ok);
		confirmButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
		confirmButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewUserChildConnectedDoneActivity.this, ToymailActivity.class);
				// If the main activity is already in the task, the activities above it are removed
				// rather than left under a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * The empty body skips super, so the back press is ignored.
	 */
	@Override
	public void onBackPressed() {
	    // Do not allow user to leave screen via back navigation
	}
}
