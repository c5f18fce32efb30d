/*
 * Shows a web page whose URL comes from the WebViewBundleParamURL extra, with a back button that
 * closes the screen. The inner client keeps links starting with http in the WebView and sends
 * mailto links to an email app. After each page load it runs a script that hides the page's header
 * elements.
 */
package com.calmemex.toymail.settings;

import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmemex.chat.R;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        WebView view = (WebView) findViewById(R.id.web_view);
        String url = intent.getStringExtra("WebViewBundleParamURL");
        view.loadUrl(url);
        view.setWebViewClient(new MailToWebViewClient());
        view.getSettings().setJavaScriptEnabled(true);

        findViewById(R.id.nav_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Decides how each link is handled and adjusts every page after it loads.
     */
    private class MailToWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true stops the WebView from loading the URL. mailto links, and any scheme
            // not starting with http, are handled here or ignored; only http and https URLs return
            // false and load normally.
            boolean result = true;
            if (url.startsWith("mailto:")) {
                // Only the recipient is taken from the link, so a subject or body in the mailto
                // URL is not passed on.
                MailTo mt = MailTo.parse(url);
                Intent i = createEmailIntent(mt.getTo());
                startActivity(i);
            } else if (url.substring(0, 4).equals("http")) {
                result = false;
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page load, including pages reached through links. The script
            // expects an element with class header-spacing and one with id main-header.
            view.loadUrl(
                    "javascript:document.getElementsByClassName('header-spacing')[0].style.visibility = 'hidden';" +
                            " document.getElementById(\"main-header\").hidden=true");
        }

        private Intent createEmailIntent(String address) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
            // The message/rfc822 type asks for apps that handle email messages.
            intent.setType("message/rfc822");
            return intent;
        }
    }
}
