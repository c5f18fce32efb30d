/*
 * Shows one row per kid, each inflated from the sound reminder switch layout into a KidHolder. On
 * bind, the kid at the row's position is handed to the holder together with the shared listener,
 * app id and settings string, so all rows see the same app id and settings and differ only in
 * their kid.
 */
package com.calmemex.toymail.cloudapps.adapters;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmemex.chat.R;
import com.calmemex.toymail.cloudapps.holders.KidHolder;
import com.calmemex.toymail.cloudapps.listeners.SwitchListener;
import com.calmemex.toymail.databinding.ItemKidSoundReminderSwitchApplet;
import com.calmemex.toymail.model.Kid;

import java.util.List;

public class KidSoundReminderSwitchAdapter extends RecyclerView.Adapter {
    private List<Kid> kids;
    private SwitchListener listener;
    /**
     * Same app id and settings string for every row; they are passed unchanged to each
     * KidHolder.bind call.
     */
    private String appId;
    private String settings;

    public KidSoundReminderSwitchAdapter(List<Kid> kids, SwitchListener listener, String appId, String settings) {
        this.kids = kids;
        this.listener = listener;
        this.appId = appId;
        this.settings = settings;
    }

    public KidHolder createKidSoundReminderSwitchViewHolder(ViewGroup parent, int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        ItemKidSoundReminderSwitchApplet itemKidCallSelectableBinding =
                DataBindingUtil.inflate(layoutInflater, R.layout.item_kid_sound_reminder_switch_applet, parent, false);

        return new KidHolder(itemKidCallSelectableBinding);
    }

    /**
     * The position must be inside the kids list, since kids.get throws otherwise.
     */
    public void bindKidSoundReminderSwitch(KidHolder kidHolder, int position) {
        Kid kid = kids.get(position);
        kidHolder.bind(kid, listener, appId, settings);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createKidSoundReminderSwitchViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns KidHolder instances.
        bindKidSoundReminderSwitch((KidHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The kids list must be non-null; it is read live, so changes to it show up only after the
        // caller notifies the adapter.
        return kids.size();
    }
}
