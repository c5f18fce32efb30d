/*
 * Shows the closing screen of the child setup steps in the app's fonts and gives one way forward.
 * The next button opens the awake-time step and finishes this screen. System back is swallowed, so
 * the user cannot step back into the finished setup.
 */
package com.calmemex.toymail.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;

public class SetupChildDoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_child_done);

        TextView title = (TextView) findViewById(R.id.done_title);
        title.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        TextView message = (TextView) findViewById(R.id.done_message);
        message.setTypeface(FontsHolder.Fonts.getRegularTypeface());

        Button nextButton = (Button) findViewById(R.id.button_next);
        nextButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetupChildDoneActivity.this, SetupChildAwakeTimeActivity.class);
                startActivity(intent);
                // Finishing keeps this screen off the back stack, so back from the awake-time step
                // does not land here again.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //disable back
    }
}
