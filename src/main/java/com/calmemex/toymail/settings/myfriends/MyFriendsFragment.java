/*
 * Lists the user's friends from the local Realm, with an empty view when there are none. Each
 * row's action button reaches onClick and goes on to a FriendRequestController built in
 * status-listener mode. Status changes it reports are forwarded to the hosting activity, which
 * must implement MyFriendsListener. The query result is a live RealmResults, so records the
 * controller deletes or marks NOT_FRIEND drop out of it.
 */
package com.calmemex.toymail.settings.myfriends;

import android.content.Context;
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
import com.calmemex.toymail.settings.adapters.FriendsRealmAdapter;
import com.calmemex.toymail.util.FontsHolder;

import io.realm.RealmResults;

public class MyFriendsFragment extends Fragment implements View.OnClickListener, FriendRequestController.FriendStatusListener{

    private View emptyView;
    private ListView listView;
    /**
     * The hosting activity, set in onAttach and cleared in onDetach, so status changes that arrive
     * after detach are dropped.
     */
    private MyFriendsListener listener;
    private FriendRequestController requestController;
    private FriendsRealmAdapter adapter;

    public interface MyFriendsListener {
        void onItemStatusSelected(String itemId, int state);
    }

    public static MyFriendsFragment newInstance() {
        return new MyFriendsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_friends, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        ((TextView) view.findViewById(R.id.noResultText)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        emptyView = view.findViewById(R.id.emptyView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Everyone except non-friends (0) and non-members (4)
        RealmResults<Friend> contacts = Toymail.realm.where(Friend.class).notEqualTo("registered", Integer.valueOf(0)).notEqualTo("registered", Integer.valueOf(4)).findAll();
        // The fragment is passed as the adapter's click listener, so row buttons land in onClick
        // below.
        adapter = new FriendsRealmAdapter(getContext(), contacts, this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        // Uses the listener constructor, so the controller is not in friend-list mode and acts on
        // the Friend objects tagged on each row.
        requestController = new FriendRequestController(getActivity(), this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement MyFriendsListener fails at once with a
        // ClassCastException.
        if (context instanceof MyFriendsListener) {
            listener = (MyFriendsListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement MyListFragment.OnItemSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View view) {
        // Only the btAction id is handled; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.btAction:
                requestController.onActionClicked(view);
                break;
        }
    }

    @Override
    public void onStatusChanged(String friendId, int newStatus) {
        // The null check covers server callbacks that finish after the fragment has been detached.
        if (listener != null) listener.onItemStatusSelected(friendId, newStatus);
    }
}
