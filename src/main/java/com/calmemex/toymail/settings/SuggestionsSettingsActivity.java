/*
 * Settings screen with one switch for suggestions. Each change of the switch is saved to
 * AppPreferences and sent to the analytics tracker as the push-enabled flag.
 */
package com.calmemex.toymail.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.AnalyticsTracker;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class SuggestionsSettingsActivity extends AppCompatActivity {

    private SwitchCompat switchView;
    private TextView titleView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions_settings);

        final ToymailAppBar appBar = (ToymailAppBar) findViewById(R.id.app_bar);
        appBar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                finish();
            }

            // The right-hand action has no effect on this screen.
            @Override
            public void onRightClicked() {
            }
        });

        switchView = (SwitchCompat) findViewById(R.id.suggestions_switch);
        titleView = (TextView) findViewById(R.id.suggestions_text);
        messageView = (TextView) findViewById(R.id.suggestions_message);
        Typeface regularFont = FontsHolder.Fonts.getRegularTypeface();
        titleView.setTypeface(regularFont);
        messageView.setTypeface(regularFont);
        // Each change writes the preference and the tracker flag together, so the two stay in
        // step.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setSuggestionsEnabled(isChecked);
                AnalyticsTracker.getInstance(SuggestionsSettingsActivity.this).setPushEnabled(isChecked);
            }
        });
        // Set after the listener is attached. A stored true therefore flips the unchecked switch
        // and saves the value and sends it to the tracker again each time the screen opens. A
        // stored false fires nothing, because the state does not change.
        switchView.setChecked(AppPreferences.isSuggestionsEnabled());
    }
}
