/*
 * Shows the signed-in user's kids in a list under a fixed header and sends each tap either to toy
 * setup or to editing the tapped kid. onCreate checks Toymail.currentUser, queries Realm for Kid
 * rows whose parent field equals that user's id, and hands the results to KidsRealmAdapter.
 * onItemClick then asks that adapter for the row's view type to choose the next screen. Without a
 * valid user the screen shows an error toast and closes.
 */
package com.calmemex.toymail.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.settings.adapters.KidsRealmAdapter;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import io.realm.RealmResults;

public class MyKidsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private KidsRealmAdapter kidsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_kids);
        ((ToymailAppBar) findViewById(R.id.app_bar)).setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                MyKidsActivity.this.finish();
            }

            @Override
            public void onRightClicked() {
            }
        });

        View headerView = View.inflate(this, R.layout.my_kids_activity_header, null);
        ListView listView = ((ListView) findViewById(R.id.list));
        // Passing false marks the header as not selectable; onItemClick subtracts one from every
        // position to account for it.
        listView.addHeaderView(headerView, null, false);
        if (Toymail.currentUser != null && Toymail.currentUser.isValid()) {
            ((TextView) headerView.findViewById(R.id.tv_message)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
            RealmResults<Kid> kids = Toymail.realm.where(Kid.class)
                    .equalTo("parent", Toymail.currentUser.getId())
                    .findAll();
            kidsAdapter = new KidsRealmAdapter(getApplicationContext(), kids, true);
            listView.setAdapter(kidsAdapter);
            listView.setOnItemClickListener(this);
        } else {
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts the header view, the adapter does not
        if (kidsAdapter.getItemViewType(position - 1) == 1) {
            // Rows of view type 1 open toy setup and every other row opens the kid editor.
            // Example: the first row under the header arrives as position 1 and is looked up as
            // adapter item 0.
            openSetupToy();
        } else {
            openEditKid(view);
        }
    }

    private void openEditKid(View view) {
        Intent intent = new Intent(this, EditKidActivity.class);
        // The kid id comes from the row view's tag under keyMyKidsItemId, so the adapter must set
        // that tag on each kid row.
        intent.putExtra("KidDetailBundleParamKidId", (String) view.getTag(R.id.keyMyKidsItemId));
        startActivity(intent);
    }

    private void openSetupToy() {
        startActivity(new Intent(this, SetupToyStep1Actvity.class));
    }
}
