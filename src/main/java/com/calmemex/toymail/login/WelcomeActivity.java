/*
 * Shows the first screen, with login and sign-up buttons that each open their flow for a result
 * under request code 10. When either flow returns RESULT_OK, this screen finishes, so it does not
 * stay on the back stack behind the signed-in screens. If the flow is cancelled or left with back,
 * the welcome screen stays open.
 */
package com.calmemex.toymail.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Button loginButton = (Button) findViewById(R.id.welcome_button_login);
        Button signupButton = (Button) findViewById(R.id.welcome_button_signup);

        loginButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        signupButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flows share request code 10, so onActivityResult treats their results
                // alike.
                startActivityForResult(new Intent(WelcomeActivity.this, LoginActivity.class), 10);
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(WelcomeActivity.this, SignUpOptionsActivity.class), 10);
            }
        });

        ((TextView) findViewById(R.id.onboarding_message)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other code or result, such as RESULT_CANCELED, keeps this screen open.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
