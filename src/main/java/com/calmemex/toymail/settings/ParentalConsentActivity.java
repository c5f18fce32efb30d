/*
 * Shows the parental consent text from a bundled HTML asset and records the parent's agreement
 * with the server. onCreate loads the asset into a WebView and keeps the method extra it was
 * started with. Agree sends that method through ToymailApi2.saveUserConsent, while the underlined
 * decline link only shows a dialog saying consent is needed. A confirmed save shows a dialog whose
 * button starts toy setup, returns RESULT_OK to the caller and closes this screen. A network
 * failure shows a toast and closes without setting a result.
 */
package com.calmemex.toymail.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.net.MailTo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ParentalConsentActivity extends AppCompatActivity {
    private Button agreeButton;
    /**
     * Consent method name taken from the launching intent's method extra and sent unchanged to the
     * server; ParentalQuestionActivity passes questions.
     */
    private String method;
    private TextView dntAgreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parental_consent);
        Intent intent = this.getIntent();
        WebView webView = (WebView) this.findViewById(R.id.web_view);
        // Because readAssetText drops line breaks, words split across lines in the asset run
        // together, e.g. consent at the end of one line and form at the start of the next become
        // consentform.
        webView.loadDataWithBaseURL(null,
                readAssetText("parental_consent.html", this),
                "text/html",
                "utf-8",
                null);
        webView.setWebViewClient(new ConsentWebViewClient());
        // JavaScript is enabled so that the javascript: URL run in onPageFinished can hide the
        // page header.
        webView.getSettings().setJavaScriptEnabled(true);
        ToymailAppBar bar = (ToymailAppBar) this.findViewById(R.id.app_bar);
        this.method = intent.getStringExtra("method");
        this.agreeButton = (Button) this.findViewById(R.id.activity_parental_consent_btn_agree);
        this.dntAgreeButton = (TextView) this.findViewById(R.id.activity_parental_consent_btn_dnt_agree);

        this.agreeButton.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        this.dntAgreeButton.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        this.dntAgreeButton.setPaintFlags(this.dntAgreeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        bar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                ParentalConsentActivity.this.finish();
            }

            @Override
            public void onRightClicked() {

            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestConsent(ParentalConsentActivity.this.method);
            }
        });

        dntAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeclinedDialog();
            }
        });
    }

    private void requestConsent(String consentMethod) {
        // Both the success path and the failure path dismiss this progress dialog.
        final AlertDialog progressDialog = UiHelper.createProgressDialog(this);
        ToymailApi2.saveUserConsent(consentMethod, new ToymailApiCallback() {
            public void handleConsentResponse(Responses.UserConsentResponse response) {
                UiHelper.dismissDialog(progressDialog);
                // A null response, or one with ok false, only removes the progress dialog. No
                // message is shown and the screen stays open, so the parent can tap Agree again.
                if(response != null && response.ok) {
                    showConsentDoneDialog();
                }
            }

            @Override
            public void onApiSuccess(Object result) {
                // onApiSuccess assumes the result is a UserConsentResponse; any other type would
                // throw ClassCastException here.
                handleConsentResponse((Responses.UserConsentResponse) result);
            }

            @Override
            public void onApiFailure(ToymailApiException e) {
                UiHelper.dismissDialog(progressDialog);
                Toast.makeText(ParentalConsentActivity.this,
                        R.string.networkErrorShort,
                        Toast.LENGTH_SHORT).show();
                // Finishing without setResult hands the caller RESULT_CANCELED, so
                // ParentalQuestionActivity stays open.
                ParentalConsentActivity.this.finish();
            }
        });
    }

    private void showDeclinedDialog() {
        // Reuses the shared dialog_parental_failed layout, relabelling its heading, message and
        // button and hiding its verify-transaction link. The button only closes the dialog,
        // leaving the consent page in place.
        View layout = View.inflate(this, R.layout.dialog_parental_failed, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();
        TextView heading = (TextView) layout.findViewById(R.id.dialog_parental_failed_tv_heading);
        heading.setText(R.string.we_need_consent);
        heading.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        TextView message = (TextView) layout.findViewById(R.id.dialog_parental_failed_tv_message);
        message.setText(R.string.agree_terms_use);
        message.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        Button tryAgain = (Button) layout.findViewById(R.id.dialog_parental_failed_btn_try_again);
        tryAgain.setText(R.string.go_back);
        tryAgain.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView verifyTransactionButton = (TextView) layout.findViewById(R.id.activity_parental_btn_verify_transaction);
        verifyTransactionButton.setVisibility(View.GONE);

        dialog.show();
    }

    private void showConsentDoneDialog() {
        // Same dialog layout as the decline case, here announcing success, with its button leading
        // on to toy setup.
        View layout = View.inflate(this, R.layout.dialog_parental_failed, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();
        TextView heading = (TextView) layout.findViewById(R.id.dialog_parental_failed_tv_heading);
        heading.setText(R.string.consent_done);
        heading.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        TextView message = (TextView) layout.findViewById(R.id.dialog_parental_failed_tv_message);
        message.setText(R.string.awesome_talkie_child_profile);
        message.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        Button tryAgain = (Button) layout.findViewById(R.id.dialog_parental_failed_btn_try_again);
        tryAgain.setText(R.string.start_setup);
        tryAgain.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParentalConsentActivity.this, SetupToyStep1Actvity.class);
                // If SetupToyStep1Actvity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes
                // the activities above it before it is delivered.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ParentalConsentActivity.this.startActivity(intent);
                // RESULT_OK is set before finish so that ParentalQuestionActivity receives it and
                // closes in turn, which then lets ParentalActivity close too.
                setResult(RESULT_OK);
                ParentalConsentActivity.this.finish();
                dialog.dismiss();
            }
        });

        TextView verifyTransactionButton = (TextView) layout.findViewById(R.id.activity_parental_btn_verify_transaction);
        verifyTransactionButton.setVisibility(View.GONE);
        // Dismissing the dialog without its button, by back or an outside tap, goes to
        // ToymailActivity with CLEAR_TOP instead of toy setup. No setResult or finish is called on
        // this path.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent intent = new Intent(ParentalConsentActivity.this, ToymailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ParentalConsentActivity.this.startActivity(intent);
            }
        });

        dialog.show();
    }

    private class ConsentWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled;
            // mailto links open an ACTION_SEND email composer addressed to the link's recipient
            // instead of loading in the WebView.
            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = createEmailIntent(mt.getTo());
                ParentalConsentActivity.this.startActivity(i);
                handled = true;
            } else if (url.substring(0, 4).equals("http")) {
                // Returning false lets the WebView load http and https links itself.
                handled = false;
            } else {
                // Any other scheme is reported as handled, so it is dropped without loading.
                handled = true;
            }
            return handled;
        }

        // Hides the page header of the loaded consent page
        @Override
        public void onPageFinished(WebView view, String url) {
            view.loadUrl("javascript:document" +
                    ".getElementsByClassName('header-spacing')" +
                    "[0].style.visibility = 'hidden';" +
                    " document.getElementById(\"main-header\").hidden=true");
        }

        private Intent createEmailIntent(String emailAddress) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            // The message/rfc822 type limits the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");
            return emailIntent;
        }
    }

    // Reads an asset into a single string, line breaks dropped
    private String readAssetText(String assetFileName, Context context) {
        InputStream inputStream = null;
        Reader reader = null;
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();
        try {
            inputStream = context.getResources().getAssets().open(assetFileName, AssetManager.ACCESS_RANDOM);
            reader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(reader);
            String assetText;
            while ((assetText = bufferedReader.readLine()) != null) {
                sb.append(assetText);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                // Each stream is closed under its own null check, so a failure part-way through
                // opening still closes what was opened. An exception from one close skips the
                // closes after it.
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        // Returns whatever was read before any exception, so an asset that cannot be opened yields
        // an empty page.
        return sb.toString();
    }
}
