/*
 * Shows pending friend requests and low-battery toys in one list, and lets the user accept or
 * reject each request. onCreate binds the views, then loadConnections fills the list from Realm:
 * friends whose registered value is 3 come first, then, for a valid current user, each valid toy
 * of that user's kids whose battery reads "low". The adapter wires its accept and reject buttons
 * back to onClick. onClick posts the action to the server, updates the friend in an async Realm
 * transaction and reloads the list. The activity closes itself whenever a load finds nothing to
 * show.
 */
package com.calmemex.toymail.notifications;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Requests;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Toy;
import com.calmemex.toymail.model.util.Connection;
import com.calmemex.toymail.notifications.adapter.NotificationsAdapter;
import com.calmemex.toymail.settings.myfriends.reviewrequest.ReviewFriendRequestActivity;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class NotificationsActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView listView;

    /**
     * Rebuilt from scratch on every load, with friends before toys; the adapter's row types depend
     * on that order.
     */
    private ArrayList<Connection> connections;
    /**
     * Holds only the latest progress dialog; each friend action replaces it, and each outcome of
     * that action dismisses it.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);

        // Views must be bound first, because loadConnections sets its adapter on listView.
        initViews();
        loadConnections();
    }

    private void initViews() {

        listView = (ListView) findViewById(R.id.list);

        final ToymailAppBar appBar = (ToymailAppBar) findViewById(R.id.app_bar);
        // Back only closes the screen; the right button does nothing here.
        appBar.setListener(new ToymailAppBar.NavigationListener() {

            @Override
            public void onBackClicked() {

                finish();
            }

            @Override
            public void onRightClicked() {
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Accept passes 1 and reject passes 4, the server's action codes.
            case R.id.btActionAccept: {

                handleFriendAction(v, Requests.PostFriendStatusType.ACCEPT_FRIEND);
                break;
            }

            case R.id.btActionReject: {

                handleFriendAction(v, Requests.PostFriendStatusType.REJECT_FRIEND);
                break;
            }
        }
    }

    /**
     * Sends the accept or reject code for the friend tagged on the tapped button, then mirrors the
     * result locally. If the tagged Realm object is no longer valid, no request is sent.
     */
    private void handleFriendAction(View v, final int action) {

        Friend tag = (Friend) v.getTag();
        if (!tag.isValid()) {

            return;
        }

        // The id is copied out because the async transaction runs on another thread, where this
        // thread's managed Friend cannot be used; the friend is looked up again by id there.
        final String friendId = tag.getId();

        // Created before the request starts; the API failure path and both transaction callbacks
        // dismiss it.
        progressDialog = UiHelper.createProgressDialog(this);
        ToymailApi2.updateFriendStatus(tag.getId(), action, new ToymailApiCallback() {

            @Override
            public void onApiSuccess(Object response) {

                // The Ok body is never read; reaching this callback is itself treated as success.
                handleResponse((Responses.Ok) response);
            }

            public void handleResponse(Responses.Ok ok) {

                Toymail.realm.executeTransactionAsync(
                        new Realm.Transaction() {

                            @Override
                            public void execute(Realm realm) {

                                Friend friend = realm.where(Friend.class)
                                        .equalTo("id", friendId)
                                        .findFirst();
                                // The friend may already be gone locally; nothing is written then,
                                // and onSuccess still reloads the list.
                                if (friend == null) {

                                    return;
                                }

                                // Accepted or no longer a friend request: either takes the friend
                                // out of the registered-3 query, so the reload below drops its row.
                                friend.setRegistered(action == Requests.PostFriendStatusType.ACCEPT_FRIEND ? Friend.RegisterStatus.ACCEPTED : Friend.RegisterStatus.NOT_FRIEND);
                            }
                        },
                        new Realm.Transaction.OnSuccess() {

                            @Override
                            public void onSuccess() {

                                // The list reloads before the dialog closes. If that friend was
                                // the last row, loadConnections finishes the activity, and an
                                // accept still opens the review screen afterwards.
                                loadConnections();
                                UiHelper.dismissDialog(progressDialog);

                                if(action == Requests.PostFriendStatusType.ACCEPT_FRIEND) {
                                    openReviewRequest(friendId);
                                }
                            }
                        },
                        new Realm.Transaction.OnError() {

                            @Override
                            public void onError(Throwable error) {

                                // The server has already applied the action at this point; only
                                // the local copy stays unchanged, and the list is not reloaded.
                                UiHelper.dismissDialog(progressDialog);
                                Toast.makeText(NotificationsActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                );
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {

                UiHelper.dismissDialog(progressDialog);
                Toast.makeText(NotificationsActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Example: two friends with registered 3 and one kid whose toys report "low" and "LOW" give
     * four rows and a friend count of 2, since the battery match ignores case. With no rows at
     * all, the activity finishes instead of showing an empty list.
     */
    private void loadConnections() {

        connections = new ArrayList<>();

        RealmResults<Friend> friends = Toymail.realm
                .where(Friend.class)
                .equalTo("registered", Integer.valueOf(3))
                .findAll();

        connections.addAll(friends);

        // With no valid current user, only friend requests are listed.
        if (Toymail.currentUser != null && Toymail.currentUser.isValid()) {

            RealmResults<Kid> kids = Toymail.realm
                    .where(Kid.class)
                    .equalTo("parent", Toymail.currentUser.getId())
                    .findAll();

            for (Kid kid : kids) {

                // Invalid or null Realm entries are skipped rather than shown.
                if (kid == null || !kid.isValid()) {

                    continue;
                }

                for (Toy toy : kid.getToys()) {
                    if (toy == null || !toy.isValid()) {
                        continue;
                    }

                    if ("low".equalsIgnoreCase(toy.getBattery())) {
                        connections.add(toy);
                    }
                }
            }
        }

        if (connections.size() > 0) {
            // friends.size() tells the adapter where the toys begin, so it can pick the first-toy
            // layout.
            listView.setAdapter(new NotificationsAdapter(getApplicationContext(), connections, NotificationsActivity.this, friends.size()));
        } else {
            finish();
        }
    }

    /**
     * Passes the accepted friend's id and request type 1 to the review screen; the push service
     * opens the same screen with type 2.
     */
    private void openReviewRequest(String friendId) {
        Intent intent = new Intent(this, ReviewFriendRequestActivity.class);
        intent.putExtra("paramFriendId", friendId);
        intent.putExtra("paramRequestType", 1);
        startActivity(intent);
    }
}
