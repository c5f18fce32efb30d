/*
 * Lets a user sign up by email, handed off to SignupActivity, or through Facebook login, and links
 * to the terms and privacy pages. One onClick serves the four clickable views by switching on view
 * id. For Facebook, onSuccess fetches the profile with a Graph "me" request.
 * signUpWithFacebookProfile then sends the email and access token to
 * ToymailApi2.signInWithFacebook, and handleSignUpResult picks the next screen from the integer it
 * returns. email, facebookToken and progressDialog are fields because they are set before the API
 * call and read in its callbacks. Both finishing paths set RESULT_OK for the caller.
 */
package com.calmemex.toymail.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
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
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.settings.WebViewActivity;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.download.FacebookLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpOptionsActivity extends AppCompatActivity implements View.OnClickListener, FacebookCallback<LoginResult>{

    /**
     * Filled from the Facebook profile so handleSignUpResult can forward them to
     * AccountActivateActivity.
     */
    private String email;
    private String facebookToken;

    /**
     * Created just before the API call; the success path and the failure path each dismiss it.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_options);

        // Runs in onCreate, ahead of any click that reaches FacebookLogin.login.
        FacebookLogin.initialize(this);

        ((TextView)findViewById(R.id.signup_title)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((TextView)findViewById(R.id.signup_text_age)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView)findViewById(R.id.signup_text_accept)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView)findViewById(R.id.signup_text_terms)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView)findViewById(R.id.signup_text_and)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView)findViewById(R.id.signup_text_privacy)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        findViewById(R.id.signup_text_terms).setOnClickListener(this);
        findViewById(R.id.signup_text_privacy).setOnClickListener(this);
        TextView terms = (TextView)findViewById(R.id.signup_text_terms);
        // OR-ing the underline flag into the current paint flags keeps the flags already set on
        // the text view.
        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView privacy = (TextView)findViewById(R.id.signup_text_privacy);
        privacy.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Button facebookBtn = (Button) findViewById(R.id.signup_button_facebook);
        facebookBtn.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        facebookBtn.setOnClickListener(this);

        Button emailBtn = (Button)findViewById(R.id.signup_button_email);
        emailBtn.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        emailBtn.setOnClickListener(this);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.signup_button_facebook:
                FacebookLogin.login(this, this);
                break;
            case R.id.signup_button_email:
                intent = new Intent(this, SignupActivity.class);
                // Request code 11 is matched in onActivityResult, which also closes this screen
                // once the email sign-up returns RESULT_OK.
                startActivityForResult(intent, 11);
                break;
            case R.id.signup_text_terms:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("WebViewBundleParamURL", getResources().getString(R.string.urlTerms));
                startActivity(intent);
                break;
            case R.id.signup_text_privacy:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("WebViewBundleParamURL", getResources().getString(R.string.urlPrivacy));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result, whatever its request code, is forwarded to FacebookLogin before the email
        // sign-up check.
        FacebookLogin.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 11  && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {

        final AccessToken accessToken = loginResult.getAccessToken();

        // Only the email from the returned profile is used, and the token is captured as final so
        // the callback can pass it on.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                signUpWithFacebookProfile(object, accessToken);
            }
        });

        Bundle parameters = new Bundle();
        // Limits the Graph response to these three profile fields.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException e) {
    }

    private void signUpWithFacebookProfile(JSONObject object, AccessToken accessToken){
        try {
            // getString throws JSONException when the profile has no email; the catch then skips
            // both the progress dialog and the API call.
            email = object.getString("email");
            facebookToken = accessToken.getToken();
            progressDialog = UiHelper.createProgressDialog(this);
            // On success the callback's data is cast to Integer and passed through handleResult to
            // handleSignUpResult.
            ToymailApi2.signInWithFacebook(email, facebookToken, new ToymailApiCallback() {
                @Override
                public void onApiSuccess(Object data) {
                    handleResult((Integer) data);
                }

                public void handleResult(Integer data) {
                    handleSignUpResult(data);
                }

                @Override
                public void onApiFailure(ToymailApiException e) {
                    UiHelper.dismissDialog(progressDialog);
                    Toast.makeText(SignUpOptionsActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A result of 2 opens AccountActivateActivity with the email, an empty password and the
     * Facebook token. A result of 0 or 8 goes straight to ToymailActivity. Any other value keeps
     * the user here with the account-blocked dialog.
     */
    private void handleSignUpResult(Integer result){
        UiHelper.dismissDialog(progressDialog);
        if (result == 2){
            Intent intent = new Intent(this, AccountActivateActivity.class);
            // CLEAR_TOP removes any activities above an existing instance of the target in the
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("paramEmail", email);
            intent.putExtra("paramPass", "");
            intent.putExtra("paramFbToken", facebookToken);
            startActivity(intent);
            // RESULT_OK lets a caller that started this screen for a result close as well.
            setResult(RESULT_OK);
            finish();
        }else if(result == 0 || result == 8){
            Intent intent = new Intent(this, ToymailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        }else{
            UiHelper.showOkDialog(this, R.string.accountBlocked);
        }
    }
}
