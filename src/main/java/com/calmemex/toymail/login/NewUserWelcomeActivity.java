/*
 * Welcome screen with a yes/no choice. "Yes" opens SetupToyStep1Actvity with the popup-note flag
 * and keeps this screen beneath it. The buy_one_button path goes to NewUserNoToyActivity and
 * finishes. The back key is disabled, so one of the two buttons must be used.
 */
package com.calmemex.toymail.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.settings.SetupToyStep1Actvity;
import com.calmemex.toymail.util.FontsHolder;

public class NewUserWelcomeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_welcome);

        ((TextView)findViewById(R.id.welcome_question)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((Button)findViewById(R.id.yes_button)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((Button)findViewById(R.id.buy_one_button)).setTypeface(FontsHolder.Fonts.getBlackTypeface());

        // This screen finishes here, so leaving NewUserNoToyActivity never lands back on it.
        findViewById(R.id.buy_one_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewUserWelcomeActivity.this, NewUserNoToyActivity.class);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other button, this one does not call finish(), so coming back from
                // setup shows the welcome question again.
                Intent intent = new Intent(NewUserWelcomeActivity.this, SetupToyStep1Actvity.class);
                intent.putExtra("SetupToyParamPopupNote", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed(){
        //do nothing
    }
}
