/*
 * Collects an email, a password and a birth date, checks them locally, and registers the account
 * through ToymailApi2.signUp. The birth date comes only from a date picker and is kept in
 * selectedBirthDate. The user must have turned 13 by calendar date. On success the email and
 * password go to AccountActivateActivity, and this screen returns RESULT_OK. A client-side API
 * error builds an OK-only dialog that takes this activity as its click listener, and onClick's
 * button_ok case dismisses that dialog and closes the screen.
 */
package com.calmemex.toymail.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ApiError;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.settings.WebViewActivity;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

import java.util.Calendar;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText emailField;
    private EditText passwordField;
    private EditText dobField;

    /**
     * Built on first use and then reused, so it reopens on the last chosen date.
     */
    private DatePickerDialog datePicker;
    /**
     * Set only by onApiFailure for client errors; a non-null value means an OK-only dialog has
     * been created.
     */
    private AlertDialog errorDialog;

    /**
     * Null until the user picks a date, and sign-up is refused while it is null.
     */
    private Calendar selectedBirthDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        emailField = (EditText) findViewById(R.id.signup_edit_email);
        passwordField = (EditText) findViewById(R.id.signup_edit_password);
        dobField = (EditText) findViewById(R.id.signup_edit_dob);
        // Clicking the birth-date field opens the date picker.
        dobField.setOnClickListener(this);

        emailField.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        passwordField.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        dobField.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView)findViewById(R.id.signup_title)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((TextView)findViewById(R.id.signup_text_age)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView)findViewById(R.id.signup_text_accept)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView)findViewById(R.id.signup_text_terms)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView)findViewById(R.id.signup_text_and)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView)findViewById(R.id.signup_text_privacy)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView)findViewById(R.id.signup_text_password)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        findViewById(R.id.signup_text_terms).setOnClickListener(this);
        findViewById(R.id.signup_text_privacy).setOnClickListener(this);
        TextView terms = (TextView)findViewById(R.id.signup_text_terms);
        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView privacy = (TextView)findViewById(R.id.signup_text_privacy);
        privacy.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Button signupBtn = (Button) findViewById(R.id.signup_button_signup);
        signupBtn.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        signupBtn.setOnClickListener(this);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Closes the error dialog and the whole screen; when no such dialog exists the click
            // does nothing.
            case R.id.button_ok:
                if(errorDialog != null) {
                    errorDialog.dismiss();
                    finish();
                }
                break;
            case R.id.signup_edit_dob:
                showDatePicker();
                break;
            case R.id.signup_button_signup:
                // Checks run in the order date, email, password, age, and the first failure shows
                // its own message and stops the sign-up.
                if (selectedBirthDate == null){
                    UiHelper.showOkDialog(this, R.string.error_mandatory);
                    break;
                }
                String email = emailField.getText().toString();
                if (!UiHelper.isValidEmail(email)){
                    UiHelper.showOkDialog(this, R.string.error_email_invalid);
                    break;
                }
                String password = passwordField.getText().toString();
                if (!UiHelper.isValidPassword(password)){
                    UiHelper.showOkDialog(this, R.string.error_password);
                    break;
                }
                Calendar today = Calendar.getInstance();
                // Compares year, then month, then day. A year difference above 13 passes. Exactly
                // 13 passes only if this month is past the birth month, or it is the same month
                // and today's day is on or after the birth day. Example: a difference of 13 years,
                // the same month, today's day 5 and birth day 9 gives 5 - 9 = -4, so the age error
                // is shown.
                boolean old13 = today.get(Calendar.YEAR) - selectedBirthDate.get(Calendar.YEAR) > 13 ||
                        today.get(Calendar.YEAR)-selectedBirthDate.get(Calendar.YEAR) == 13 &&
                                (today.get(Calendar.MONTH) - selectedBirthDate.get(Calendar.MONTH) > 0 ||
                                        today.get(Calendar.MONTH)-selectedBirthDate.get(Calendar.MONTH) == 0 &&
                                                today.get(Calendar.DAY_OF_MONTH) - selectedBirthDate.get(Calendar.DAY_OF_MONTH) >= 0);
                if( ! old13){
                    UiHelper.showOkDialog(this, R.string.error_age);
                    break;
                }

                signUp(email, password);
                break;
            case R.id.signup_text_terms:
                Intent intent = new Intent(this, WebViewActivity.class);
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

    private void signUp(final String email, final String password){
        final AlertDialog progressDialog = UiHelper.createProgressDialog(this);

        // The third argument is passed as null, and on success the callback receives a
        // Responses.Ok.
        ToymailApi2.signUp(email, password, null, new ToymailApiCallback() {
            @Override
            public void onApiSuccess(Object data) {
                handleOk((Responses.Ok) data);
            }

            // If ok is true, the email and password go on to AccountActivateActivity and this
            // activity finishes with RESULT_OK, which SignUpOptionsActivity waits for. If ok is
            // false, only the progress dialog closes.
            public void handleOk(Responses.Ok ok){
                UiHelper.dismissDialog(progressDialog);
                try {
                    if (ok.ok) {
                        Intent intent = new Intent(SignupActivity.this, AccountActivateActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("paramEmail", email);
                        intent.putExtra("paramPass", password);
                        startActivity(intent);
                        setResult(RESULT_OK);
                        finish();
                    }
                }catch (Exception e){
                    Toast.makeText(SignupActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onApiFailure(ToymailApiException e) {
                UiHelper.dismissDialog(progressDialog);
                // Only CLIENT errors map to specific messages. The error text chooses the string,
                // and any text not listed falls back to networkErrorShort.
                if(e.getApiError().equals(ApiError.CLIENT)){
                    int message = R.string.networkErrorShort;
                    String errorMessage = e.getMessage();
                    if("email-already-exists".equals(errorMessage)) message = R.string.error_email_exists;
                    else if("invalid-password".equals(errorMessage)) message = R.string.error_password;
                    else if("missing-params".equals(errorMessage)) message = R.string.error_mandatory;
                    else if("invalid-email".equals(errorMessage)) message = R.string.error_email_invalid;
                    else if("name-already-exists".equals(errorMessage)) message = R.string.error_name_exists;
                    // This activity is handed to the dialog as its click listener, and the dialog
                    // is kept in errorDialog for onClick's button_ok case.
                    errorDialog = UiHelper.createOkOnlyDialog(SignupActivity.this,message, SignupActivity.this);
                }else{
                    // Non-client failures get only a short toast and leave the form as filled in.
                    Toast.makeText(SignupActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showDatePicker(){
        if(datePicker == null){
            // Used only for its time zone ID when the chosen date is formatted.
            final Calendar calendar = Calendar.getInstance();
            datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // A fresh Calendar keeps the current time of day; only year, month and day are
                    // replaced, with month zero-based as DatePicker reports it.
                    Calendar temp = Calendar.getInstance();
                    temp.set(year, month, day);
                    selectedBirthDate = temp;
                    dobField.setText(UiHelper.formatDate(selectedBirthDate.getTime(), "dd MMMM yyyy",
                            calendar.getTimeZone().getID()));
                    // Keeps the reused dialog on the chosen date for the next time it opens.
                    SignupActivity.this.datePicker.updateDate(year, month, day);
                }
            }, 1980, Calendar.JANUARY , 1);
        }
        datePicker.show();
    }
}
