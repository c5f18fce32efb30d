/*
 * Sign-in screen offering email-and-password login and Facebook login. Password login calls signIn
 * directly. Facebook login runs the SDK login, then a Graph "me" request, then signInWithFacebook
 * with the profile email and the access token. Both paths store the email and token in fields,
 * create the shared progress dialog, and end in handleLoginResult. That method routes by account
 * status: pending activation goes to AccountActivateActivity with the credentials, OK or new user
 * goes to terms or the main screen, and any other status shows a blocked dialog.
 */
package com.calmemex.toymail.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ApiError;
import com.calmemex.toymail.api.support.LoginServiceSupport;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.download.FacebookLogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen with login from Toymail account and Facebook.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
		FacebookCallback<LoginResult> {

	private ImageButton backButton;

	private EditText emailField;

	private EditText passwordField;


	/**
	 * Set by whichever login path ran last and read by handleLoginResult to forward to the
	 * activation screen. A null token marks a password login.
	 */
	private String email;
	private String facebookToken;

	private AlertDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		backButton = (ImageButton) findViewById(R.id.back_button);
		emailField = (EditText) findViewById(R.id.login_edit_email);
		passwordField = (EditText) findViewById(R.id.login_edit_password);

		// Initialize Facebook SDK for Activity
        FacebookLogin.initialize(this);



		// Set fonts
		emailField.setTypeface(FontsHolder.Fonts.getRegularTypeface());
		passwordField.setTypeface(FontsHolder.Fonts.getRegularTypeface());
		TextView loginTitleText =(TextView)findViewById(R.id.login_title);
		loginTitleText.setTypeface(FontsHolder.Fonts.getBlackTypeface());		
		Button loginFacebookButton = (Button) findViewById(R.id.login_button_facebook);
		loginFacebookButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
		loginFacebookButton.setOnClickListener(this);
		Button logInButton = (Button) findViewById(R.id.login_button_login);
		logInButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
		
		final Button loginForgotUsernameButton = (Button) findViewById(R.id.login_button_forgot_username);
		final Button loginForgotPasswordButton = (Button) findViewById(R.id.login_button_forgot_password);
		loginForgotUsernameButton.setTypeface(FontsHolder.Fonts.getMediumTypeface());
		loginForgotPasswordButton.setTypeface(FontsHolder.Fonts.getMediumTypeface());
		loginForgotUsernameButton.setPaintFlags(loginForgotUsernameButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		loginForgotPasswordButton.setPaintFlags(loginForgotPasswordButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// Set button listeners
		((Button) findViewById(R.id.login_button_login)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				email = emailField.getText().toString();
				// Clears any token left by an earlier Facebook attempt, so the activation screen
				// retries with the password.
				facebookToken = null;
				progressDialog = UiHelper.createProgressDialog(LoginActivity.this);
				
				ToymailApi2.signIn(email, passwordField.getText().toString(), new ToymailApiCallback() {
					public void onApiSuccess(Object result) {
						handleLoginResult((Integer) result);
					}
					
					public void handleLoginResult(Integer status) {
						// Qualified because this inner method has the same name and would
						// otherwise call itself.
						LoginActivity.this.handleLoginResult(status);
					}
					
					public void onApiFailure(ToymailApiException e) {
						UiHelper.dismissDialog(progressDialog);
						// An authentication error means wrong credentials and gets a dialog. Any
						// other error gets a short network toast.
						if (e.getApiError().equals(ApiError.AUTHENTICATION)) {
							UiHelper.showOkDialog(LoginActivity.this, R.string.invalidLogin);
						} else {
							// Most likely networkError
							Toast.makeText(LoginActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
						}						
					}
				});
			}
		});
		
		loginForgotUsernameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
				// True selects username-reminder mode. The forgot-password button below sends no
				// extra, so that screen opens in password mode.
				intent.putExtra(ForgotPasswordActivity.extraForgotUsername,true);
				startActivity(intent);
			}
		});
	
		loginForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);

				startActivity(intent);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}

		});
	}

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Only the Facebook button uses this activity as its click listener. An existing Facebook
     * session is logged out first, so every tap starts a fresh SDK login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_button_facebook:
            if (FacebookLogin.isLoggedIn()) {
                FacebookLogin.logOut();
            }
            FacebookLogin.login(this, this);
            break;
        }
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the Facebook SDK can finish its login flow and call onSuccess, onError or
		// onCancel.
		FacebookLogin.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Called from Facebook SDK when login is successful.
	 */
	@Override
    public void onSuccess(final LoginResult loginResult) {
        final AccessToken token = loginResult.getAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(token,
                new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                loginWithFacebookProfile(jsonObject, token);
            }
        });
        Bundle parameters = new Bundle();
        // Asks the Graph API for these profile fields, and only email is read afterwards.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

	private void loginWithFacebookProfile(JSONObject profile, AccessToken token) {
        try {
            // org.json throws JSONException when the profile has no email field. The catch below
            // then only prints it, so no dialog appears and no sign-in is attempted.
            email = profile.getString("email");
            facebookToken = token.getToken();
            progressDialog = UiHelper.createProgressDialog(LoginActivity.this);

            // Facebook login
            ToymailApi2.signInWithFacebook(email, facebookToken, new ToymailApiCallback() {
                public void onApiSuccess(Object result) {
                    handleLoginResult((Integer) result);
                }

                public void handleLoginResult(Integer status) {
                    LoginActivity.this.handleLoginResult(status);
                }

                // On this path every failure, authentication included, is shown as the network
                // toast.
                public void onApiFailure(ToymailApiException e) {
                    UiHelper.dismissDialog(progressDialog);
                    Toast.makeText(LoginActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleLoginResult(Integer status) {
        UiHelper.dismissDialog(progressDialog);
		// Pending consent forwards the password field text even after a Facebook login. The
		// activation screen picks its retry path by whether the token is null.
		if (status == LoginServiceSupport.AccountStatus.PENDING_CONSENT) {
			// New Account: email not activated
			Intent intent = new Intent(LoginActivity.this, AccountActivateActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("paramEmail", email);
			intent.putExtra("paramPass", passwordField.getText().toString());
			intent.putExtra("paramFbToken", facebookToken);
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
		} else {
			if (status == LoginServiceSupport.AccountStatus.OK || status == LoginServiceSupport.AccountStatus.NEW_USER) {
				// Terms are shown only when they are not yet agreed and no username is stored. If
				// the terms are unagreed but a username exists, the user goes straight to the main
				// screen.
				if (!AppPreferences.isAgreeConditions() && AppPreferences.getUsername().isEmpty()) {
			        Intent intent = new Intent(LoginActivity.this, TermsOfUseActivity.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(intent);
					finish();
					return;
				}
				Intent intent = new Intent(LoginActivity.this, ToymailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			} else {
				// The user stays on this screen so they can try another account.
				UiHelper.showOkDialog(LoginActivity.this, R.string.accountBlocked);
			}
		}
    }

	/**
	 * Facebook errors and cancellation leave the screen as it is, with no message.
	 */
	@Override
	public void onError(FacebookException error) {
	}

	@Override
	public void onCancel() {
	}
}
