/*
 * Supplies the rows of a kid list, each inflated from the kid picker settings layout through data
 * binding and wrapped in a KidSimpleHolder. The kids, listener and selected id go to
 * BaseItemAdapter, which supplies binding and the item count, so this class only decides how a row
 * view is built.
 */
package com.calmemex.toymail.cloudapps.adapters;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmemex.chat.R;
import com.calmemex.toymail.cloudapps.holders.BaseCloudAppHolder;
import com.calmemex.toymail.cloudapps.holders.KidSimpleHolder;
import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.databinding.ItemKidPickerSettingsAppletBinding;
import com.calmemex.toymail.model.Kid;

import java.util.List;

public class KidPickerSettingsAdapter extends BaseItemAdapter {

    public KidPickerSettingsAdapter(List<Kid> kids, KidActionListener listener, String selectedId) {
        super(kids, listener, selectedId);
    }

    /**
     * The type argument is ignored, so every row gets the same layout and holder; inflating with
     * attach set to false leaves adding the view to the parent to RecyclerView, which would
     * otherwise fail on a view that already has a parent.
     */
    public BaseCloudAppHolder createKidPickerViewHolder(ViewGroup parent, int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        ItemKidPickerSettingsAppletBinding itemKidPickerBinding =
                DataBindingUtil.inflate(layoutInflater, R.layout.item_kid_picker_settings_applet, parent, false);

        return new KidSimpleHolder(itemKidPickerBinding);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates so that the holder creation can also be called directly with a concrete
        // BaseCloudAppHolder return type.
        return createKidPickerViewHolder(parent, viewType);
    }
}
