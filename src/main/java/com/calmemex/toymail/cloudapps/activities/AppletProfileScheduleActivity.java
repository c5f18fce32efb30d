/*
 * Lists the current user's kids and, when a kid's row is acted on, opens
 * SetProfileAppletScheduleActivity for that kid and this applet. Any return from that screen
 * rebuilds the list from a fresh Realm query so the rows reflect what was saved.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.cloudapps.adapters.EnableAppletKidAdapter;
import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.model.Kid;

public class AppletProfileScheduleActivity extends BasicAppletActivity implements KidActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reloadKids();
    }

    /**
     * Creates a new adapter and layout manager on every call, replacing the previous ones.
     */
    private void reloadKids(){
        io.realm.RealmResults kids = Toymail.realm.where(Kid.class).equalTo("parent", Toymail.currentUser.getId()).findAll();
        EnableAppletKidAdapter adapter = new EnableAppletKidAdapter(kids, this, appletName);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onKidSelected(Kid kid) {

    }

    @Override
    public void onKidAction(View view, Kid kid, int position, boolean isInputOn) {
        Intent scheduleIntent = new Intent(this, SetProfileAppletScheduleActivity.class);
        scheduleIntent.putExtra("cloud_applet", appletName);
        scheduleIntent.putExtra("kid_id", kid.getId());
        // onActivityResult reloads for any request code and any result, so 1001 is never checked.
        startActivityForResult(scheduleIntent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reloadKids();
    }
}
