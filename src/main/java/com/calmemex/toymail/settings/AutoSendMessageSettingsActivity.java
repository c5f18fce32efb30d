/*
 * Binds one switch to the stored auto-send preference. The switch starts from
 * AppPreferences.isSendMessageAutomatically, and every toggle is written back through
 * setSendMessageAutomatically, so the stored value and the switch stay in step without a save
 * button.
 */
package com.calmemex.toymail.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class AutoSendMessageSettingsActivity extends AppCompatActivity {

    private SwitchCompat autoSendSwitch;
    private TextView sendAutomaticallyText;
    private TextView tipMessageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_send_message_settings);

        ((ToymailAppBar)findViewById(R.id.app_bar)).setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {

            }
        });

        autoSendSwitch = (SwitchCompat) findViewById(R.id.send_automatically_switch);
        sendAutomaticallyText = (TextView) findViewById(R.id.send_automatically_text);
        tipMessageText = (TextView) findViewById(R.id.tip_message);
        sendAutomaticallyText.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        tipMessageText.setTypeface(FontsHolder.Fonts.getRegularTypeface());

        // Each change of checked state is saved at once, whether the user or code made it.
        autoSendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setSendMessageAutomatically(isChecked);
            }
        });

        // The listener is attached before this line. If the stored value differs from the layout's
        // initial state, the listener fires and writes that same value back.
        autoSendSwitch.setChecked(AppPreferences.isSendMessageAutomatically());
    }
}
