/*
 * Lists the current user's kids in the base applet screen. Selecting a kid opens a
 * VolumePickerDialog seeded with that kid's id and current volume. reloadKids redraws the list
 * from the same live Realm results, so saved volume changes become visible without a new query.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.cloudapps.adapters.KidPickerSettingsAdapter;
import com.calmemex.toymail.cloudapps.dialogs.VolumePickerDialog;
import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.model.Kid;

import io.realm.RealmResults;

public class AppletUserPickerValueActivity extends BasicAppletActivity implements KidActionListener {
    KidPickerSettingsAdapter kidAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Live Realm results of kids whose parent is the signed-in user; the adapter reads them
        // directly.
        RealmResults<Kid> realmKids = Toymail.realm.where(Kid.class).equalTo("parent", Toymail.currentUser.getId()).findAll();

        kidAdapter = new KidPickerSettingsAdapter(realmKids, this, appletName);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(kidAdapter);
    }


    @Override
    public void onKidSelected(Kid kid) {
        // Uses the "picker_applet" fragment tag.
        VolumePickerDialog.newInstance(kid.getId(), kid.getVolume(), R.array.volume_picker).show(getSupportFragmentManager(), "picker_applet");
    }

    @Override
    public void onKidAction(View caller, Kid kid, int position, boolean delete) {
    }

    public void reloadKids() {
        kidAdapter.notifyDataSetChanged();
    }
}
