/*
 * Lets the user pick a username and checks it both while typing and when OK is tapped. Edits are
 * debounced on the main thread and then checked quietly, while the OK button runs the same check
 * and shows a dialog on failure. checkUsername rejects names under six characters without a
 * request and otherwise asks ToymailApi2. It drops any reply whose name no longer matches the
 * field and paints a red or green state. When OK is tapped on an accepted name and the not-login
 * extra was true, the user is created, the name is saved to AppPreferences, and ToymailActivity
 * replaces this screen.
 */
package com.calmemex.toymail.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

public class UserNameActivity extends AppCompatActivity {

    /**
     * Intent extra key read in onCreate; a caller sets it to true so that an accepted name creates
     * the user when OK is tapped.
     */
    public static String notLoginParam = "paramIsNotLogin";

    /**
     * Stays false when the extra is absent; an accepted name on OK then only turns the field
     * green.
     */
    private boolean isNotLogin = false;

    private EditText usernameEdit;
    private Button okButton;
    private TextView usernameMessage;
    private TextView signupTitle;
    private ImageView usernameIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name);

        isNotLogin = getIntent().getBooleanExtra(notLoginParam, false);

        usernameEdit = (EditText) findViewById(R.id.username_edit);
        okButton = (Button) findViewById(R.id.button_ok);

        usernameMessage = (TextView) findViewById(R.id.username_message);
        signupTitle = (TextView) findViewById(R.id.signup_title);
        usernameIcon = (ImageView) findViewById(R.id.username_icon);

        Typeface regularHeavy = FontsHolder.Fonts.getRegularTypeface();
        Typeface blackTypeface = FontsHolder.Fonts.getBlackTypeface();
        Typeface mediumTypeface = FontsHolder.Fonts.getMediumTypeface();

        usernameEdit.setTypeface(mediumTypeface);
        okButton.setTypeface(blackTypeface);

        usernameMessage.setTypeface(regularHeavy);
        signupTitle.setTypeface(blackTypeface);

        // The icon stays hidden until the first check result paints it; INVISIBLE keeps its layout
        // space.
        usernameIcon.setVisibility(View.INVISIBLE);

        usernameEdit.addTextChangedListener(new TextWatcher() {
            // The handler and the pending runnable are kept between calls so that each keystroke
            // can cancel the check queued by the one before.
            Handler h = new Handler(Looper.getMainLooper());
            Runnable mRunnable;

            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Check the name only once typing has paused for 500 ms
                h.removeCallbacks(mRunnable);
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        checkUsername(s.toString(), false);
                    }
                };
                // Example: keys typed 200 ms apart each cancel the previous post, so one check
                // runs 500 ms after the last key. s is the live Editable, so the check reads
                // whatever the field holds when the runnable fires.
                h.postDelayed(mRunnable, 500);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true for showError, so a failure also raises a dialog.
                checkUsername(usernameEdit.getText().toString(), true);
            }
        });
    }

    /**
     * showError is false for the typing check and true for the OK tap, and only the OK tap shows
     * dialogs or creates the user. Example: "kid12" has five characters and turns red with no
     * request, while "kid123" is sent to the server.
     */
    private void checkUsername(final String username, final boolean showError) {
        if (username.length() < 6) {
            showErrorState();
            if (showError) {UiHelper.showOkDialog(UserNameActivity.this, R.string.username_error);}
        } else {
            ToymailApi2.checkUsername(username, new ToymailApiCallback<Responses.Ok>() {
                @Override
                public void onApiSuccess(Responses.Ok responseObject) {
                    handleOk(responseObject);
                }

                public void handleOk(Responses.Ok ok) {
                    // A reply can arrive after further edits. For example, a reply for "kid123" is
                    // dropped once the field reads "kid1234", so an old result cannot paint newer
                    // text.
                    if (!username.equals(usernameEdit.getText().toString())) {
                        return;
                    }
                    if (ok.ok) {
                        showOkState();
                        if (showError){
                            if (isNotLogin){
                                ToymailApi2.createUserWithUsername(username, new ToymailApiCallback<Void>() {
                                    @Override
                                    public void onApiSuccess(Void responseObject) {
                                        onCreateResult(responseObject);
                                    }

                                    public void onCreateResult(Void o) {
                                        AppPreferences.setUsername(username);
                                        Intent intent = new Intent(UserNameActivity.this, ToymailActivity.class);
                                        // CLEAR_TOP removes activities above an existing
                                        // ToymailActivity in the task instead of stacking a new
                                        // copy on top of them.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onApiFailure(ToymailApiException exception) {
                                        // The user stays on this screen with the green state and
                                        // can tap OK again.
                                        Toast.makeText(UserNameActivity.this, getString(R.string.networkErrorShort), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } else {
                        showErrorState();
                        if (showError){
                            UiHelper.showOkDialog(UserNameActivity.this, R.string.username_error);
                        }
                    }
                }

                @Override
                public void onApiFailure(ToymailApiException exception) {
                    // A failed request also shows the error state, so an unverified name looks
                    // rejected. When OK was pressed, a dialog tells of the network error.
                    if (!username.equals(usernameEdit.getText().toString())) {
                        return;
                    }
                    showErrorState();
                    if (showError) {UiHelper.showOkDialog(UserNameActivity.this, R.string.networkErrorShort);}
                }
            });
        }
    }

    /**
     * The empty body means the back button does not leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * A red icon and red text mark a name that is too short, rejected by the server, or not
     * checked because the request failed.
     */
    private void showErrorState() {
        usernameIcon.setImageResource(R.drawable.ic_username_error);
        usernameIcon.setVisibility(View.VISIBLE);
        usernameEdit.setTextColor(android.support.v4.content.ContextCompat.getColor(UserNameActivity.this, R.color.username_red));
    }

    /**
     * A green icon and green text mark a name the server accepted.
     */
    private void showOkState() {
        usernameIcon.setImageResource(R.drawable.ic_username_ok);
        usernameIcon.setVisibility(View.VISIBLE);
        usernameEdit.setTextColor(android.support.v4.content.ContextCompat.getColor(UserNameActivity.this, R.color.username_green));
    }
}
