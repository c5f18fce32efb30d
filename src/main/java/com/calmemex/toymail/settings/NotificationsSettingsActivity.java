/*
 * Settings screen linking to two notification sub-settings, suggestions and toy-picked-up, with
 * the app bar's back action closing it. onItemClick maps the clicked view's id to the activity to
 * open.
 */
package com.calmemex.toymail.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class NotificationsSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_settings);
        ((ToymailAppBar) findViewById(R.id.app_bar)).setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                NotificationsSettingsActivity.this.finish();
            }

            @Override
            public void onRightClicked() {
            }
        });
    }

    public void onItemClick(View view) {
        // Starts as null so that an id matching neither button falls through the switch and
        // nothing is launched.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.button_suggestions:
                intent = new Intent(this, SuggestionsSettingsActivity.class);
                break;
            case R.id.button_toy_picked_up:
                intent = new Intent(this, ToyPickedUpNotificationActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
