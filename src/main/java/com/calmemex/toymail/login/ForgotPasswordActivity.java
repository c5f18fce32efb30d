/*
 * One screen serves two modes, chosen by the boolean extra under extraForgotUsername: password
 * reset by default, or username reminder. The mode sets the texts and decides which request the
 * send button issues. The switch button restarts this same activity in the other mode and finishes
 * the current one, rather than relabelling in place. Results arrive in callbacks that show a
 * success or failure dialog according to the response's ok flag, and any API failure shows a short
 * network-error toast.
 */
package com.calmemex.toymail.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

/**
 * Lets the user request a password reset or a username reminder from the server
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    /**
     * Public so LoginActivity uses the same key. A missing extra reads as false, which means
     * password mode.
     */
    public static String extraForgotUsername="paramForgotUsername";

    private TextView titleView;
    private TextView messageView;
    private EditText emailField;
    private Button sendButton;
    private Button switchButton;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        titleView= (TextView) findViewById(R.id.forgot_password_title);
        emailField = (EditText) findViewById(R.id.email_name_edit);
        sendButton = (Button) findViewById(R.id.send_button);
        switchButton = (Button) findViewById(R.id.forgot_username_button);
        messageView = (TextView) findViewById(R.id.forgot_password_message);
        backButton = (ImageButton)findViewById(R.id.nav_back_button);
        titleView.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        messageView.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        emailField.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        sendButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        switchButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });
        // Read once and final, so the mode stays fixed for this instance and both click listeners
        // can capture it.
        final boolean forUsername = getIntent().getBooleanExtra(extraForgotUsername, false);

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (forUsername) {
                    // The new instance reads the flag in onCreate, which is the only place the
                    // mode's texts are applied.
                    Intent intent = new Intent(ForgotPasswordActivity.this, ForgotPasswordActivity.class);
                    intent.putExtra(extraForgotUsername, false);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(ForgotPasswordActivity.this, ForgotPasswordActivity.class);
                    intent.putExtra(extraForgotUsername, true);
                    startActivity(intent);
                    finish();
                }
            }

        });


        // The layout's own texts serve password mode, so only username mode replaces the title,
        // message, switch label and hint.
        if (forUsername) {
            //change hint and copy texts
            titleView.setText(getString(R.string.forgot_username));
            messageView.setText(getString(R.string.forgot_username_message));
            switchButton.setText(getString(R.string.forgot_password));
            emailField.setHint(getString(R.string.e_mail));

        }


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (forUsername) {
                    // The field text is sent as entered, with no check here, even when it is
                    // empty.
                    ToymailApi2.requestUsernameReminder(emailField.getText().toString(),
                            new ToymailApiCallback() {
                                @Override
                                public void onApiSuccess(Object result) {
                                    // The result type differs by request: Responses.Ok for the
                                    // reminder and Responses.ChangePassword for the reset. A
                                    // different type would fail this cast.
                                    handleUsernameResult((Responses.Ok) result);
                                }

                                public void handleUsernameResult(Responses.Ok response) {
                                    // A false ok flag is an answer the server returned, so it gets
                                    // a dialog. Transport or API errors go to onApiFailure
                                    // instead.
                                    if (response.ok) {
                                        UiHelper.showOkDialog(ForgotPasswordActivity.this, R.string.forgotUsernameSuccessMessage);
                                    } else {
                                        UiHelper.showOkDialog(ForgotPasswordActivity.this, R.string.forgotUsernameFailedMessage);
                                    }
                                }

                                @Override
                                public void onApiFailure(ToymailApiException e) {
                                    // Every failure, whatever its ApiError, is shown as the same
                                    // network toast.
                                    Toast.makeText(ForgotPasswordActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    ToymailApi2.requestPasswordReset(emailField.getText().toString(),
                            new ToymailApiCallback() {
                                @Override
                                public void onApiSuccess(Object result) {
                                    handlePasswordResult((Responses.ChangePassword) result);
                                }

                                public void handlePasswordResult(Responses.ChangePassword response) {
                                    if (response.ok) {
                                        UiHelper.showOkDialog(ForgotPasswordActivity.this, R.string.passwordSuccessMessage);
                                    } else {
                                        UiHelper.showOkDialog(ForgotPasswordActivity.this, R.string.passwordFailedMessage);
                                    }
                                }

                                @Override
                                public void onApiFailure(ToymailApiException e) {
                                    // Same handling as the reminder path: a toast and no dialog,
                                    // and the screen stays open for another try.
                                    Toast.makeText(ForgotPasswordActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                                }
                            });

                }
            }
        });
    }



}
