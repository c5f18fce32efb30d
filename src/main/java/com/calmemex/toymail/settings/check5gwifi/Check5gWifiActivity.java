package com.calmemex.toymail.settings.check5gwifi;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.settings.SetupToyStep1Actvity;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.widget.ToymailAppBar;

/**
 * Opened from the Wi-Fi step when the network name looks like a 5 GHz network, which the toy
 * cannot join. It explains that, opens the phone's Wi-Fi settings, and goes back to the Wi-Fi
 * step (without the pre-steps, for the same kid) once the phone is on another network.
 */
public class Check5gWifiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_5g_wifi);

        ((TextView) findViewById(R.id.nav_title)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ToymailAppBar appBar = (ToymailAppBar) findViewById(R.id.app_bar);
        appBar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {
                finish();
            }
        });

        TextView message = (TextView) findViewById(R.id.message);
        message.setTypeface(FontsHolder.Fonts.getRegularTypeface());

        Button wifiSettingsButton = (Button) findViewById(R.id.button_wifi_settings);
        wifiSettingsButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        Button nextButton = (Button) findViewById(R.id.button_next);
        nextButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Check5gWifiActivity.this, SetupToyStep1Actvity.class);
                intent.putExtra("SetupToyParamError", true);
                intent.putExtra("SetupToyParamKid", SetupToyStep1Actvity.kidName);
                startActivity(intent);
                finish();
            }
        });
    }
}
