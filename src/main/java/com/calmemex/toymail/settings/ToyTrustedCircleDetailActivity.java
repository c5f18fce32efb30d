/*
 * Shows the trusted circle as one list: each registered friend, followed by that friend's kids. An
 * empty-state view and an add-friends button that opens FriendsActivity take the list's place when
 * there are none. The app bar title uses the current kid's name, falling back to the username. The
 * title stays at its default when neither is set or no valid kid is selected.
 */
package com.calmemex.toymail.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.util.Connection;
import com.calmemex.toymail.settings.adapters.ConnectionListAdapter;
import com.calmemex.toymail.settings.myfriends.FriendsActivity;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.util.ArrayList;
import java.util.List;

import io.realm.RealmResults;

public class ToyTrustedCircleDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ConstraintLayout emptyView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trusted_circle_detail);

        final ToymailAppBar appBar = (ToymailAppBar) findViewById(R.id.app_bar);
        appBar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {
            }
        });

        // isValid guards against a Realm object that was deleted or whose Realm is closed.
        if (Toymail.currentKid != null && Toymail.currentKid.isValid()) {
            String name = Toymail.currentKid.getName();
            if (name == null) {
                name = Toymail.currentKid.getUsername();
            }
            if (name != null) {
                // Example: a kid named Sam puts SAM into the header format string.
                appBar.setTitle(String.format(getString(R.string.toys_connections_header), name.toUpperCase()));
            }
        }

        emptyView = (ConstraintLayout) findViewById(R.id.empty_view);
        View button = findViewById(R.id.button_add_friends);
        button.setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.add_friends);
        textView.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        listView = (ListView) findViewById(R.id.list);

        // Friends and kids share the Connection type, so one list holds both. Each friend is added
        // before its own kids, which gives an order such as friend A, A's kids, friend B, B's
        // kids.
        ArrayList<Connection> contacts = new ArrayList<>();
        // Only friends whose registered field equals 1 are included.
        RealmResults<Friend> friends = Toymail.realm.where(Friend.class).equalTo("registered", Integer.valueOf(1)).findAll();
        for (Friend friend : friends) {
            contacts.add(friend);
            for (Kid kid : friend.getKids()) {
                contacts.add(kid);
            }
        }
        // When the list is empty, the empty view with its add-friends button is shown and no
        // adapter is set.
        if (contacts.size() > 0) {
            ConnectionListAdapter adapter = new ConnectionListAdapter(this, contacts);
            listView.setAdapter(adapter);
            showListState();
        } else {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showListState() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only the add-friends button is registered with this listener.
        switch (view.getId()) {
            case R.id.button_add_friends:
                startActivity(new Intent(this, FriendsActivity.class));
                break;
        }
    }
}
