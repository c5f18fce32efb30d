/*
 * Shows a static About screen: it sets fonts and a formatted version string on its text views,
 * then routes taps on four views through one click handler. The website item goes to the system
 * browser, while contact, privacy and terms each start WebViewActivity with the target address in
 * the "WebViewBundleParamURL" extra. The app bar's back action closes the screen.
 */
package com.calmemex.toymail.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_about_us);

        ((TextView)findViewById(R.id.about_toymail_website)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView)findViewById(R.id.settings_text_version)).setTypeface(FontsHolder.Fonts.getRegularTypeface());

        // The version code is only appended outside the production flavor
        ((TextView)findViewById(R.id.settings_text_version)).setText(String.format(getResources().getString(R.string.versionValue), Toymail.appVersion + ("prod".equals("prod")?"":(" ("+ Toymail.versionCode + ") "))));
        // All four views share this activity as their listener, so onClick has to branch on the
        // view id to tell which one was tapped.
        findViewById(R.id.about_toymail_website).setOnClickListener(this);
        findViewById(R.id.settings_item_contact).setOnClickListener(this);
        findViewById(R.id.settings_item_privacy).setOnClickListener(this);
        findViewById(R.id.settings_item_terms).setOnClickListener(this);

        ((ToymailAppBar)findViewById(R.id.app_bar)).setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                // Only back is handled; the right-hand app bar action is left empty.
                AboutActivity.this.finish();
            }

            @Override
            public void onRightClicked() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any id other than the four registered ones falls through with no action.
        switch(v.getId()) {
            case R.id.about_toymail_website:
                // ACTION_VIEW with a web address lets the system choose an app to open it, unlike
                // the in-app web view used by the other items.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example")));
                break;

            case R.id.settings_item_contact:
                openContactPage();
                break;

            case R.id.settings_item_privacy:
                openPrivacyPolicy();
                break;

            case R.id.settings_item_terms:
                openTerms();
                break;
        }
    }

    private void openContactPage() {
        Intent intent = new Intent(this, WebViewActivity.class);
        // Unlike privacy and terms, the contact resource holds only a path, which is appended to a
        // fixed base address.
        intent.putExtra("WebViewBundleParamURL",  "https://app.company.example" + getResources().getString(R.string.urlContact));

        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, WebViewActivity.class);
        // Here the resource string is used as the whole address.
        intent.putExtra("WebViewBundleParamURL",  getResources().getString(R.string.urlPrivacy));

        startActivity(intent);
    }

    private void openTerms() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WebViewBundleParamURL",  getResources().getString(R.string.urlTerms));

        startActivity(intent);
    }

}
