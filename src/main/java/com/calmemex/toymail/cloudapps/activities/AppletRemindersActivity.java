/*
 * Lists the current user's kids with their reminder rows and opens
 * SetProfileReminderScheduleActivity for the kid whose row is acted on, passing the applet name
 * and kid id. Each return from that screen rebuilds the adapter from a fresh Realm query.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.cloudapps.adapters.KidReminderEnableAdapter;
import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.model.Kid;

public class AppletRemindersActivity extends BasicAppletActivity implements KidActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reloadKids();
    }

    private void reloadKids(){
        io.realm.RealmResults kids = Toymail.realm.where(Kid.class).equalTo("parent", Toymail.currentUser.getId()).findAll();
        // This activity is passed as the adapter's KidActionListener, so row actions come back to
        // onKidAction.
        KidReminderEnableAdapter adapter = new KidReminderEnableAdapter(kids, this, appletName);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onKidSelected(Kid kid) {

    }

    @Override
    public void onKidAction(View view, Kid kid, int position, boolean enable) {
        Intent reminderSchedule = new Intent(this, SetProfileReminderScheduleActivity.class);
        reminderSchedule.putExtra("cloud_applet", appletName);
        reminderSchedule.putExtra("kid_id", kid.getId());
        startActivityForResult(reminderSchedule, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check skips the reload when there is no view binding; executePendingBindings
        // applies the new bindings at once instead of on the next frame.
        if (binding != null) {
            reloadKids();
            binding.executePendingBindings();
        }
    }

}
