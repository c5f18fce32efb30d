/*
 * Lists kids for enabling one applet, with the app id used as the label every holder receives on a
 * full bind. Partial binds use payloads to change only the check state or highlight of a
 * KidCloudAppHolder without rebinding the kid.
 */
package com.calmemex.toymail.cloudapps.adapters;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmemex.chat.R;
import com.calmemex.toymail.cloudapps.holders.BaseCloudAppHolder;
import com.calmemex.toymail.cloudapps.holders.KidCloudAppHolder;
import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.databinding.ItemKidEnableAppletBinding;
import com.calmemex.toymail.model.Kid;

import java.util.List;

public class EnableAppletKidAdapter extends BaseItemAdapter<Kid> {

    public EnableAppletKidAdapter(List<Kid> items, KidActionListener callback, String appId) {
        super(items, callback, appId);
    }

    @Override
    public BaseCloudAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createKidViewHolder(parent, viewType);
    }

    // An Integer payload toggles the check and clears the highlight; a Boolean payload sets the highlight
    @Override
    public void onBindViewHolder(BaseCloudAppHolder holder, int position, List payloads) {
        // With no payload the base class does a full bind of the kid, listener and label.
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, position);
        else {
            // Only the first payload is looked at; any non-Integer payload is cast to Boolean.
            if (payloads.get(0) instanceof Integer) {
                ((KidCloudAppHolder) holder).setHighlighted(false);
                ((KidCloudAppHolder) holder).toggleChecked();
            } else
                ((KidCloudAppHolder) holder).setHighlighted((Boolean) payloads.get(0));
        }
    }

    public BaseCloudAppHolder createKidViewHolder(ViewGroup parent, int viewType) {
        // Inflates through data binding with the parent's context and attachToRoot false.
        ItemKidEnableAppletBinding dataBinding =
                DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.item_kid_enable_applet, parent, false);
        return new KidCloudAppHolder(dataBinding);
    }
}
