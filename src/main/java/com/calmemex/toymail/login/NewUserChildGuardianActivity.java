/*
 * Asks a new user whether they are a guardian of the kid whose id comes in the launching Intent.
 * The id is read once in onCreate and kept in kidId. A "yes" hands it to EditRecordActivity. A
 * "no", or a missing or empty id, leads to NewUserChildConnectedDoneActivity. Each path finishes
 * this screen, and the back key is ignored.
 */
package com.calmemex.toymail.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.settings.EditRecordActivity;
import com.calmemex.toymail.util.FontsHolder;

/**
 * Use for asking the new user if the is a guardian of the kid that has been added
 */
public class NewUserChildGuardianActivity extends AppCompatActivity {

    /**
     * Extra key under which callers pass the kid id; the yes handler writes the same literal key
     * when forwarding it.
     */
    public static String kidIdParam = "paramKidId";

    private String kidId = "";

    /**
     * Overridden without calling super, so the system back key cannot skip the question.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_child_guardian);

        ((TextView)findViewById(R.id.guardian_question)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((Button)findViewById(R.id.yes_button)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((Button)findViewById(R.id.no_button)).setTypeface(FontsHolder.Fonts.getBlackTypeface());

        // getStringExtra returns null when the extra is absent, and the next check treats that
        // like an empty id.
        kidId = getIntent().getStringExtra(kidIdParam);
        if( kidId == null || kidId.isEmpty()){
            openConnectedDone();
        }

        findViewById(R.id.no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConnectedDone();
            }
        });
        findViewById(R.id.yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The kid id from onCreate is forwarded with two true flags, and finish() takes
                // this question off the back stack.
                Intent intent = new Intent(NewUserChildGuardianActivity.this, EditRecordActivity.class);
                intent.putExtra("paramNickName", true);
                intent.putExtra("paramModal", true);
                intent.putExtra("paramKidId", kidId);
                startActivity(intent);
                finish();
            }
        });
    }

    private void openConnectedDone(){
        startActivity(new Intent(this, NewUserChildConnectedDoneActivity.class));
        finish();
    }
}
