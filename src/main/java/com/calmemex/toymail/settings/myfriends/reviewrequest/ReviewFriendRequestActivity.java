package com.calmemex.toymail.settings.myfriends.reviewrequest;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.util.Connection;
import com.calmemex.toymail.settings.adapters.ConnectionListAdapter;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.util.ArrayList;

/**
 * Shown once a friend request has been accepted, so the parent can review the new connection: the
 * friend and the friend's kids, each with a switch that allows or blocks them for this account.
 * Request type 1: this user accepted the friend's request (FriendRequestController,
 * NotificationsActivity). Request type 2: the friend accepted this user's request (the
 * FRIEND_CONFIRMATION push in PushListenerService).
 */
public class ReviewFriendRequestActivity extends AppCompatActivity {

    public static String paramFriendId = "paramFriendId";
    public static String paramRequestType = "paramRequestType";
    public static final int typeAccepted = 1;
    public static final int typeConfirmed = 2;

    private String friendId;
    private int requestType;

    private ImageView avatarView;
    private TextView titleView;
    private TextView messageView;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * The adapter keeps this list, not a copy, so refilling it and notifying redraws the rows.
     */
    private ArrayList<Connection> connections = new ArrayList<>();
    private ConnectionListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_friend_request);

        friendId = getIntent().getStringExtra(paramFriendId);
        requestType = getIntent().getIntExtra(paramRequestType, typeAccepted);
        if (TextUtils.isEmpty(friendId)) {
            finish();
            return;
        }

        ToymailAppBar appBar = (ToymailAppBar) findViewById(R.id.app_bar);
        appBar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {

            }
        });

        avatarView = (ImageView) findViewById(R.id.review_friend_avatar);
        titleView = (TextView) findViewById(R.id.review_friend_title);
        titleView.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        messageView = (TextView) findViewById(R.id.review_friend_message);
        messageView.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        listView = (ListView) findViewById(R.id.list);

        Button doneButton = (Button) findViewById(R.id.button_ok);
        doneButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new ConnectionListAdapter(this, connections);
        listView.setAdapter(adapter);

        // Whatever is stored already is shown at once. A push can arrive before the new friend
        // and the friend's kids are stored, so the contacts are synced and the screen is shown
        // again from the fresh records.
        showFriend();
        progressBar.setVisibility(View.VISIBLE);
        ToymailApi2.syncContacts(new ToymailApiCallback<Void>() {
            @Override
            public void onApiSuccess(Void response) {
                if (isFinishing()) return;
                progressBar.setVisibility(View.GONE);
                showFriend();
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                if (isFinishing()) return;
                progressBar.setVisibility(View.GONE);
                showFriend();
            }
        });
    }

    private void showFriend() {
        connections.clear();
        Friend friend = Toymail.realm.where(Friend.class).equalTo("id", friendId).findFirst();
        if (friend != null && friend.isValid()) {
            String name = friend.getName() != null ? friend.getName() : friend.getEmail();
            if (requestType == typeConfirmed) {
                titleView.setText(getString(R.string.review_request_confirmed, name));
            } else {
                titleView.setText(getString(R.string.review_request_accepted, name));
            }
            messageView.setText(R.string.review_request_message);
            int px = getResources().getDimensionPixelOffset(R.dimen.review_friend_avatar_size);
            UiHelper.loadAvatar(this, friend.getPhoto(), px, avatarView);

            // The friend first, then the friend's kids.
            connections.add(friend);
            for (Kid kid : friend.getKids()) {
                connections.add(kid);
            }
            listView.setVisibility(View.VISIBLE);
        } else {
            // Not stored (yet): the request is confirmed, but there is nothing to review.
            titleView.setText(requestType == typeConfirmed ? R.string.review_request_confirmed_unknown : R.string.review_request_accepted_unknown);
            messageView.setText(R.string.review_request_message_unknown);
            listView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }
}
