/*
 * Shown while an account still awaits email activation, using the email, password and Facebook
 * token passed in intent extras, and lets the user retry sign-in. The retry uses Facebook sign-in
 * when a token was passed and password sign-in otherwise. Both success callbacks go to
 * onActivationStatus, which dismisses the progress dialog and then either moves on to terms of use
 * or reports the remaining account state. The back button and the back key both return to the
 * welcome screen with the activity stack cleared above it.
 */
package com.calmemex.toymail.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ApiError;
import com.calmemex.toymail.api.support.LoginServiceSupport;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

/**
 * Displays info message about account activation and a button 
 * for logging in again.
 */
public class AccountActivateActivity extends AppCompatActivity {

	private String email;
	private String password;
	private String facebookToken;
	private AlertDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra keys match the ones LoginActivity writes. The token is null after a password
		// login, and that null selects the password branch below.
		email = getIntent().getStringExtra("paramEmail");
		password = getIntent().getStringExtra("paramPass");
		facebookToken = getIntent().getStringExtra("paramFbToken");
		
		setContentView(R.layout.activity_login_activate);
		
		TextView loginTitleText =(TextView)findViewById(R.id.login_title);
		loginTitleText.setTypeface(FontsHolder.Fonts.getRegularTypeface());
		
		TextView signupTitle =(TextView)findViewById(R.id.signup_title);
		signupTitle.setTypeface(FontsHolder.Fonts.getBlackTypeface());

		Button confirmButton = (Button) findViewById(R.id.button_ok);
		confirmButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Kept in a field so that whichever callback runs can dismiss it. Each tap creates
				// a fresh dialog.
				progressDialog = UiHelper.createProgressDialog(AccountActivateActivity.this);
				if (facebookToken == null) {
					ToymailApi2.signIn(email, password, new ToymailApiCallback() {
						public void onApiSuccess(Object result) {
							handleActivationResult((Integer) result);
						}
						public void handleActivationResult(Integer status) {
							onActivationStatus(status);
						}
						public void onApiFailure(ToymailApiException e) {
							UiHelper.dismissDialog(progressDialog);
							// On a password retry, an authentication error means the email is
							// still not activated, so it is shown as a titled dialog rather than a
							// toast.
							if (e.getApiError().equals(ApiError.AUTHENTICATION)) {
								UiHelper.showDarkTitledMessageDialog(AccountActivateActivity.this, R.string.important, R.string.emailNotActivated);
							} else {
								// Most likely networkError
								Toast.makeText(AccountActivateActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					ToymailApi2.signInWithFacebook(email, facebookToken, new ToymailApiCallback() {
						public void onApiSuccess(Object result) {
							handleActivationResult((Integer) result);
						}
						public void handleActivationResult(Integer status) {
							onActivationStatus(status);
						}
						public void onApiFailure(ToymailApiException e) {
							UiHelper.dismissDialog(progressDialog);
							if (e.getApiError().equals(ApiError.AUTHENTICATION)) {
								// On the Facebook path, the same authentication error is reported
								// as an invalid Facebook login.
								Toast.makeText(AccountActivateActivity.this, R.string.invalidFacebookLogin, Toast.LENGTH_SHORT).show();
							} else {
								// Most likely networkError
								Toast.makeText(AccountActivateActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToWelcome();
			}
		});

		final View v = findViewById(R.id.container);
		// The container takes focus so that its key listener receives the back key.
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// The back key returns to the welcome screen
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Both the down and up events are consumed, but only the up event navigates,
					// so one press leaves once.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						goToWelcome();
					}
					return true;
				} else {
					return false;
				}
			}
		});		
	}
	
	/**
	 * PENDING_CONSENT keeps the user here with a consent dialog. OK or NEW_USER opens the terms
	 * screen and finishes this one. Any other status shows the blocked-account dialog.
	 */
	private void onActivationStatus(int status) {
		UiHelper.dismissDialog(progressDialog);
		if (status == LoginServiceSupport.AccountStatus.PENDING_CONSENT) {
			UiHelper.showOkDialog(AccountActivateActivity.this, R.string.consentNeeded);
		} else if (status == LoginServiceSupport.AccountStatus.OK || status == LoginServiceSupport.AccountStatus.NEW_USER) {
			Intent intent = new Intent(AccountActivateActivity.this, TermsOfUseActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			UiHelper.showOkDialog(AccountActivateActivity.this, R.string.accountBlocked);
		}
	}
	
	private void goToWelcome() {
		Intent intent = new Intent(AccountActivateActivity.this, WelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
