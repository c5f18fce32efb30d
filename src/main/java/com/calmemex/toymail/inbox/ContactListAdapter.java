/*
 * Lists Realm contacts as inbox rows followed by one extra button row: getCount adds one to the
 * contact count, and getView binds a contact item for every position before the last and a button
 * item for the last. With no contacts, the list holds only the button row.
 */
package com.calmemex.toymail.inbox;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.calmemex.chat.R;
import com.calmemex.toymail.inbox.item.InboxButtonItem;
import com.calmemex.toymail.inbox.item.InboxContactItem;
import com.calmemex.toymail.model.Contact;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

public class ContactListAdapter extends RealmBaseAdapter<Contact> implements ListAdapter {

    private Activity activity;

    public ContactListAdapter(Activity activity, OrderedRealmCollection<Contact> data) {
        super(data);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        // Both branches inflate and bind a new view on every call, so the convertView passed in is
        // never reused.
        if (convertView == null) {

            if (position < getCount() - 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_item_contact, parent, false);
                ((InboxContactItem) view).bind(getItem(position), activity);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_item_button, parent, false);
                ((InboxButtonItem) view).bind(activity);
            }

        } else {

            if (position < getCount() - 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_item_contact, parent, false);
                ((InboxContactItem) view).bind(getItem(position), activity);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_item_button, parent, false);
                ((InboxButtonItem) view).bind(activity);
            }

        }

        return view;
    }

    @Override
    public int getCount() {
        // The extra last position is the button row; InboxFragment treats any tapped position at
        // or past the contact count as that button.
        return super.getCount() + 1;
    }

}
