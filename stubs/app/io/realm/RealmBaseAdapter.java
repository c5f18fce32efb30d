// Stand-in for Realm's io.realm.RealmBaseAdapter from io.realm:android-adapters (in-memory, for the JVM/Robolectric).
// A ListView adapter over an OrderedRealmCollection; it calls notifyDataSetChanged when RealmResults data changes.
package io.realm;

import android.widget.BaseAdapter;

public abstract class RealmBaseAdapter<T extends RealmModel> extends BaseAdapter {

    protected OrderedRealmCollection<T> adapterData;

    private final RealmChangeListener<RealmResults<T>> listener = new RealmChangeListener<RealmResults<T>>() {
        @Override
        public void onChange(RealmResults<T> results) {
            notifyDataSetChanged();
        }
    };

    public RealmBaseAdapter(OrderedRealmCollection<T> data) {
        this.adapterData = data;
        addListener(data);
    }

    @Override
    public int getCount() {
        return isDataValid() ? adapterData.size() : 0;
    }

    /** The item at the position, or null when there is no valid data. */
    @Override
    public T getItem(int position) {
        return isDataValid() ? adapterData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isDataValid() {
        return adapterData != null && adapterData.isValid();
    }

    private void addListener(OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener(listener);
        }
    }
}
