/*
 * Shows a kid's connections for the kid id in the "kidId" extra, finishing at once if it is null
 * or empty. It first builds a candidate list from the local Realm store: the current user's other
 * kids, then each accepted friend followed by that friend's kids. Then it asks the server for the
 * kid's contacts and, on reply, hands both lists to BlockedConnectionsAdapter. The list is shown
 * if either list has entries, the empty view otherwise. On a network failure only a toast appears
 * and neither view is switched.
 */
package com.calmemex.toymail.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.util.Connection;
import com.calmemex.toymail.settings.adapters.BlockedConnectionsAdapter;
import com.calmemex.toymail.settings.myfriends.FriendsActivity;
import com.calmemex.toymail.util.FontsHolder;

import io.realm.RealmResults;

import java.util.ArrayList;

public class KidTrustedCircleActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Mixed Kid and Friend entries as Connection, ordered: the user's other kids, then each friend
     * directly followed by that friend's kids.
     */
    private ArrayList<Connection> connections;

    private ListView listView;
    private ConstraintLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trusted_circle_detail);


        listView = (ListView) findViewById(R.id.list);
        emptyView = (ConstraintLayout) findViewById(R.id.empty_view);


        // Listeners are set before the kidId check, but an empty id finishes before any click can
        // happen.
        findViewById(R.id.button_add_friends).setOnClickListener(this);

        ((TextView) findViewById(R.id.nav_title)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((TextView) findViewById(R.id.add_friends)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        findViewById(R.id.nav_back_button).setOnClickListener(this);


        final String kidId = getIntent().getStringExtra("kidId");
        // Covers both a missing extra (null) and an empty string.
        if (TextUtils.isEmpty(kidId)) {
            finish();
            return;
        }

        Kid kid = Toymail.realm.where(Kid.class).equalTo("id", kidId).findFirst();
        // isValid skips a Realm object that is no longer usable; without a valid kid the title
        // keeps its layout text.
        if (kid != null && kid.isValid()) {
            ((TextView) findViewById(R.id.nav_title)).setText(String.format(getString(R.string.toys_connections_header), kid.getName().toUpperCase()));
        }


        connections = new ArrayList<>();
        // Siblings are the current user's kids minus the one being viewed; Toymail.currentUser
        // must be set by now.
        RealmResults<Kid> kidResults = Toymail.realm.where(Kid.class).equalTo("parent", Toymail.currentUser.getId()).notEqualTo("id", kidId).findAll();
        if (kidResults != null) {
            for (Kid k : kidResults) {
                // Only these sibling kids get setShowLargeView(true); friends and friends' kids
                // keep their stored value.
                k.setShowLargeView(true);
                connections.add(k);
            }
        }

        // Friends are filtered only by ACCEPTED status.
        RealmResults<Friend> friends = Toymail.realm.where(Friend.class).equalTo("registered", Friend.RegisterStatus.ACCEPTED).findAll();
        for (Friend f : friends) {
            connections.add(f);

            for (Kid k : f.getKids()) {
                connections.add(k);
            }
        }

        // The callback reads connections and the views, so it relies on onCreate having built the
        // list and found the views first.
        ToymailApi2.getKidContacts(kidId, new ToymailApiCallback() {
            @Override
            public void onApiSuccess(Object response) {

                Responses.KidContactsResponse res = (Responses.KidContactsResponse) response;
                handleContacts(res);
            }

            // A plain helper on the anonymous callback, not an override.
            public void handleContacts(Responses.KidContactsResponse response) {

                // For example, no local connections but two server contacts still shows the list;
                // only both empty shows the empty view.
                if (connections.size() > 0 || response.contacts.size() > 0) {

                    listView.setAdapter(new BlockedConnectionsAdapter(KidTrustedCircleActivity.this, connections, kidId, response.contacts));
                    showList();
                } else {
                    showEmptyView();
                }
            }


            @Override
            public void onApiFailure(ToymailApiException ex) {
                // The list and empty view keep whatever visibility the layout gave them.
                Toast.makeText(KidTrustedCircleActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
            }
        });

    }


    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showList() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.nav_back_button:
				finish();
				break;
			case R.id.button_add_friends:
				startActivity(new Intent(this, FriendsActivity.class));
				break;
		}
	}

}
