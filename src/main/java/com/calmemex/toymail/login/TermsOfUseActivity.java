/*
 * Shows the terms of use and records the user's answer. Agreeing stores the agreement and clears
 * the new-user flag in AppPreferences, then opens UserNameActivity with notLoginParam set and
 * finishes. Disagreeing only opens a web page and leaves this screen in place. The app bar's back
 * action finishes the screen.
 */
package com.calmemex.toymail.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.settings.WebViewActivity;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class TermsOfUseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        ((ToymailAppBar)findViewById(R.id.app_bar)).setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {
                //do nothing
            }
        });

        Button agree = (Button) findViewById(R.id.agree_button);
        Button disagree = (Button) findViewById(R.id.disagree_button);
        ((TextView)findViewById(R.id.terms_of_use_message)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        agree.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        disagree.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both preferences are written before UserNameActivity starts.
                AppPreferences.setAgreeConditions(true);
                AppPreferences.setNewUser(false);
                Intent intent = new Intent(TermsOfUseActivity.this, UserNameActivity.class);
                intent.putExtra(UserNameActivity.notLoginParam, true);
                // CLEAR_TOP removes any activities above an existing UserNameActivity in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy page without finishing, so going back returns to the
                // agree/disagree question.
                Intent intent = new Intent(TermsOfUseActivity.this, WebViewActivity.class);
                intent.putExtra("WebViewBundleParamURL", getResources().getString(R.string.urlPrivacy));
                startActivity(intent);
            }
        });
    }
}
