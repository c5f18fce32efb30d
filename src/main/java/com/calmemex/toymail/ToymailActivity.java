package com.calmemex.toymail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calmemex.chat.R;
import com.calmemex.toymail.inbox.InboxFragment;
import com.calmemex.toymail.login.WelcomeActivity;
import com.calmemex.toymail.service.PushRegistrationIntentService;
import com.calmemex.toymail.util.AnalyticsTracker;
import com.calmemex.toymail.util.AppPreferences;

/**
 * The main screen: hosts the inbox for a signed-in user and sends a signed-out one to the
 * welcome screen, at start and whenever it comes back after a logout.
 */
public class ToymailActivity extends AppCompatActivity {

    public static boolean isInForeground;

    private InboxFragment inboxFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Toymail.loggedIn) {
            goToWelcome();
            return;
        }
        setContentView(R.layout.activity_toymail);
        inboxFragment = (InboxFragment) getFragmentManager().findFragmentById(R.id.container);
        if (inboxFragment == null) {
            inboxFragment = new InboxFragment();
            getFragmentManager().beginTransaction().replace(R.id.container, inboxFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInForeground = true;
        if (!Toymail.loggedIn) {
            goToWelcome();
        }
    }

    @Override
    protected void onPause() {
        isInForeground = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // A running record or playback on an inbox row is ended first.
        if (inboxFragment != null && inboxFragment.isAnimating()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Called by the inbox once a sync found no onboarding step pending: registers the device for
     * pushes if it has no token yet and brings the analytics profile up to date.
     */
    public void onUserStateChecked() {
        if (AppPreferences.getPushToken() == null) {
            startService(new Intent(this, PushRegistrationIntentService.class));
        }
        AnalyticsTracker.getInstance(this).updateUserStats();
    }

    private void goToWelcome() {
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }
}
