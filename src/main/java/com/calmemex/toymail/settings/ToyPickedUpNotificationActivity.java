/*
 * Lists every Kid stored in Realm below a fixed header message, with KidsNotifyAdapter drawing the
 * rows; the back action closes the screen.
 */
package com.calmemex.toymail.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.settings.adapters.KidsNotifyAdapter;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import io.realm.RealmResults;

public class ToyPickedUpNotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toy_picked_up_notification);

        // All kids, with no filter; the auto-updating Realm results go straight to the adapter.
        RealmResults<Kid> kids = Toymail.realm.where(Kid.class).findAll();
        ListView listView = (ListView) findViewById(R.id.listKids);
        KidsNotifyAdapter adapter = new KidsNotifyAdapter(this, kids);
        View header = View.inflate(this, R.layout.my_kids_activity_header, null);
        TextView headerText = (TextView) header.findViewById(R.id.tv_message);
        headerText.setText(R.string.toy_in_use_message);
        // Added before setAdapter and marked not selectable, so tapping the header does nothing;
        // list positions are shifted by one for it.
        listView.addHeaderView(header, null, false);
        listView.setAdapter(adapter);
        Typeface regularFont = FontsHolder.Fonts.getRegularTypeface();
        headerText.setTypeface(regularFont);

        final ToymailAppBar appBar = (ToymailAppBar) findViewById(R.id.app_bar);
        appBar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                finish();
            }

            // The right-hand action has no effect here.
            @Override
            public void onRightClicked() {
            }
        });
    }
}
