/*
 * Entry screen of the parental check, offering either the question quiz or transaction
 * verification. Both buttons start their activity for a result with the same request code.
 * onActivityResult closes this screen once either one returns RESULT_OK, so a passed check skips
 * back past it. A cancelled or failed check leaves it open for another try.
 */
package com.calmemex.toymail.settings;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class ParentalActivity extends AppCompatActivity {
    private Button startButton;
    private TextView verifyTransactionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parental);
        startButton = (Button) findViewById(R.id.activity_parental_btn_start);
        verifyTransactionButton = (TextView) findViewById(R.id.activity_parental_btn_verify_transaction);
        TextView headingTextView = (TextView) findViewById(R.id.activity_parental_tv_details);

        headingTextView.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        startButton.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags while drawing the
        // verify link underlined.
        verifyTransactionButton.setPaintFlags(verifyTransactionButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        verifyTransactionButton.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        ((ToymailAppBar) findViewById(R.id.app_bar)).setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                ParentalActivity.this.finish();
            }

            @Override
            public void onRightClicked() {

            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParentalActivity.this, ParentalQuestionActivity.class);
                // This request code must match the one tested in onActivityResult, or a successful
                // result would not close this screen.
                startActivityForResult(intent, 1342);
            }
        });

        verifyTransactionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParentalActivity.this, VerifyTransactionActivity.class);
                startActivityForResult(intent, 1342);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the code used for both launches is handled. Any other resultCode, such as the one
        // left by a back press, keeps the screen showing.
        if (requestCode == 1342) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }
}
