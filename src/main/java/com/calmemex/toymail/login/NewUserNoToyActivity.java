/*
 * Gives the user two ways forward: finding friends through FriendsActivity, or opening the
 * buy-a-toy page in WebViewActivity. Each of these finishes this screen. Both the on-screen back
 * arrow and the system back key go through onBackPressed. That method returns to ToymailActivity
 * instead of the previous screen.
 */
package com.calmemex.toymail.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.settings.WebViewActivity;
import com.calmemex.toymail.settings.myfriends.FriendsActivity;
import com.calmemex.toymail.util.FontsHolder;

/**
 * Shown when user pressed No in Welcome state
 */
public class NewUserNoToyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_no_toy);

        ((TextView)findViewById(R.id.find_friends_tip_text)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView)findViewById(R.id.buy_toy_tip_text)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        Button findFriendsBtn = (Button) findViewById(R.id.find_friends_button);
        findFriendsBtn.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        Button buyToyButton = (Button)findViewById(R.id.buy_one_button);
        buyToyButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        ((ImageButton)findViewById(R.id.nav_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findFriendsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewUserNoToyActivity.this, FriendsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        buyToyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewUserNoToyActivity.this, WebViewActivity.class);
                // WebViewActivity receives the page address under this extra key, and the address
                // comes from the string resources.
                intent.putExtra("WebViewBundleParamURL", getResources().getString(R.string.urlBuyToy));
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * super is not called, so this navigation replaces the default back behaviour entirely.
     */
    @Override
    public void onBackPressed(){
        Intent intent = new Intent(this, ToymailActivity.class);
        // With CLEAR_TOP, if a ToymailActivity is already in the task, the activities above it are
        // removed and that instance is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
