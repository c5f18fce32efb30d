package com.calmemex.toymail.settings.myfriends.manage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.util.Connection;
import com.calmemex.toymail.settings.adapters.ConnectionListAdapter;
import com.calmemex.toymail.util.FontsHolder;

import java.util.ArrayList;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * The third tab of the friends screen. It lists the accepted friends (registered 1), each followed
 * by that friend's kids, with a switch that allows or blocks the connection for this account
 * (ConnectionListAdapter). The list follows the stored friends, so it is refilled after every
 * contacts sync and after a friend is added or removed on the other tabs.
 */
public class ManageFriendsFragment extends Fragment {

    private ListView listView;
    private View emptyView;
    private ConnectionListAdapter adapter;
    /**
     * The adapter keeps this list, not a copy, so refilling it and notifying redraws the rows.
     */
    private ArrayList<Connection> connections = new ArrayList<>();
    /**
     * Held in a field: Realm keeps listened results only weakly.
     */
    private RealmResults<Friend> friends;

    public static ManageFriendsFragment newInstance() {
        return new ManageFriendsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_friends, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        ((TextView) view.findViewById(R.id.manageTitle)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView) view.findViewById(R.id.noResultText)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        emptyView = view.findViewById(R.id.emptyView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ConnectionListAdapter(getContext(), connections);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        friends = Toymail.realm.where(Friend.class).equalTo("registered", Integer.valueOf(1)).findAll();
        friends.addChangeListener(friendsListener);
        loadConnections();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (friends != null) {
            friends.removeChangeListener(friendsListener);
            friends = null;
        }
    }

    private RealmChangeListener<RealmResults<Friend>> friendsListener = new RealmChangeListener<RealmResults<Friend>>() {
        @Override
        public void onChange(RealmResults<Friend> results) {
            loadConnections();
        }
    };

    /**
     * Each friend is followed by its kids, e.g. friend A with kids K1 and K2 gives [A, K1, K2].
     */
    private void loadConnections() {
        connections.clear();
        if (friends != null) {
            for (Friend friend : friends) {
                if (friend == null || !friend.isValid()) {
                    continue;
                }
                connections.add(friend);
                for (Kid kid : friend.getKids()) {
                    connections.add(kid);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
