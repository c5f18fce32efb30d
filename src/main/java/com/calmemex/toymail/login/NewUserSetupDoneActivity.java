/*
 * Confirms that setup has finished. Pressing OK moves on to NewUserWelcomeActivity and finishes
 * this screen, and the back key is disabled, so OK is the only way out.
 */
package com.calmemex.toymail.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;

public class NewUserSetupDoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_setup_done);

        ((TextView)findViewById(R.id.done_title)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((TextView)findViewById(R.id.done_message)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        Button ok = (Button)findViewById(R.id.button_ok);
        ok.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() takes this screen off the back stack once the welcome screen opens.
                Intent intent = new Intent(NewUserSetupDoneActivity.this, NewUserWelcomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed(){
        //do nothing
    }
}
