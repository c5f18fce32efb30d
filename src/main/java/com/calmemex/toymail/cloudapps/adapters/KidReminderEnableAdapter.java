/*
 * Supplies the rows of a kid list, each inflated from the reminder enable layout through data
 * binding and wrapped in a KidSwitchHolder. The kids, listener and selected id go to
 * BaseItemAdapter, which supplies binding and the item count, so only view creation lives here.
 */
package com.calmemex.toymail.cloudapps.adapters;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmemex.chat.R;
import com.calmemex.toymail.cloudapps.holders.BaseCloudAppHolder;
import com.calmemex.toymail.cloudapps.holders.KidSwitchHolder;
import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.databinding.ItemKidReminderEnableAppletBinding;
import com.calmemex.toymail.model.Kid;

import java.util.List;

public class KidReminderEnableAdapter extends BaseItemAdapter {

    public KidReminderEnableAdapter(List<Kid> kids, KidActionListener listener, String selectedId) {
        super(kids, listener, selectedId);
    }

    /**
     * The type argument is unused, so every row gets the switch layout; attach is false because
     * RecyclerView adds the returned view to the parent itself.
     */
    public BaseCloudAppHolder createKidReminderEnableViewHolder(ViewGroup parent, int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        ItemKidReminderEnableAppletBinding itemKidPickerBinding =
                DataBindingUtil.inflate(layoutInflater, R.layout.item_kid_reminder_enable_applet, parent, false);

        return new KidSwitchHolder(itemKidPickerBinding);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates so that the typed factory can also be used on its own, returning a
        // BaseCloudAppHolder rather than a plain ViewHolder.
        return createKidReminderEnableViewHolder(parent, viewType);
    }
}
