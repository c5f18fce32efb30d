/*
 * Screen that asks the user to verify a transaction by card. The card button opens
 * PaymentDetailActivity with request code 234. An OK result from that screen is passed back to
 * whoever started this one, and then this screen closes.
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
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class VerifyTransactionActivity extends AppCompatActivity {

    /**
     * Kept as a field only because it is set up in several steps of onCreate.
     */
    private Button creditCardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_transaction);

        creditCardButton = (Button) findViewById(R.id.activity_verify_transaction_btn_credit_card);

        TextView details = (TextView) findViewById(R.id.activity_verify_transaction_tv_details);
        details.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        creditCardButton.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        final ToymailAppBar appBar = (ToymailAppBar) findViewById(R.id.app_bar);
        // Back finishes without calling setResult, so the caller receives the default cancelled
        // result.
        appBar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {
            }
        });

        creditCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VerifyTransactionActivity.this, PaymentDetailActivity.class);
                // Request code 234 ties this launch to the check in onActivityResult.
                startActivityForResult(intent, 234);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result closes this screen, and it is passed on to the caller. Backing out of
        // the payment screen returns here.
        if (requestCode == 234 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
