/*
 * Generic RecyclerView adapter base that keeps a list of items, a CloudAppListener and a label,
 * and binds each position by handing the item, listener and label to BaseCloudAppHolder.bind;
 * subclasses supply onCreateViewHolder.
 */
package com.calmemex.toymail.cloudapps.adapters;

import android.support.v7.widget.RecyclerView;

import com.calmemex.toymail.cloudapps.holders.BaseCloudAppHolder;
import com.calmemex.toymail.cloudapps.listeners.CloudAppListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<BaseCloudAppHolder> {

    private List<T> items = new ArrayList<>();
    private CloudAppListener callback;
    private String label;

    public BaseItemAdapter(List<T> items, CloudAppListener callback, String label) {
        // The given list replaces the empty default, so the caller's list is the one read on every
        // bind and count.
        this.items = items;
        this.callback = callback;
        this.label = label;
    }

    @Override
    public void onBindViewHolder(BaseCloudAppHolder holder, int position) {
        holder.bind(getItem(position), callback, label);
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
