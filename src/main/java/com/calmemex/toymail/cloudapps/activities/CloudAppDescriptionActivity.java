/*
 * Lists which of the current user's kids can use the app passed as the serializable "app" extra. A
 * kid qualifies when at least one of its toys is a Gen2 model. The filtered kids and the app go to
 * KidListAdapter, and the back button closes the screen.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.cloudapps.adapters.KidListAdapter;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Toy;
import com.calmemex.toymail.model.util.App;

import java.util.ArrayList;

import io.realm.RealmResults;

public class CloudAppDescriptionActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_app_description);

        findViewById(R.id.nav_back_button).setOnClickListener(this);

        ListView cloudAppsList = (ListView)findViewById(R.id.listViewCloudAppsEnabled);


        App app = (App)getIntent().getSerializableExtra("app");
        ArrayList<Kid> appCompatibleKids = new ArrayList<Kid>();
        RealmResults<Kid> kids = Toymail.realm.where(Kid.class).equalTo("parent", Toymail.currentUser.getId()).findAll();

        // The break stops after the first Gen2 toy, so each kid is added at most once however many
        // such toys it has.
        for (Kid k : kids) {
            for (Toy t : k.getToys()) {
                if (Toy.Model.isGen2(t.getModel())) {
                    appCompatibleKids.add(k);
                    break;
                }
            }
        }

        KidListAdapter adapter = new KidListAdapter(this, appCompatibleKids, app);
        cloudAppsList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener.
        switch (v.getId()) {
            case R.id.nav_back_button:
                finish();
        }
    }
}
