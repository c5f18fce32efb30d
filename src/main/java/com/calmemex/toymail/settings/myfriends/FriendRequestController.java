/*
 * Turns a tap on a friend row's action button into a friend-status change on the server and
 * mirrors the result locally. onActionClicked reads the row's data from view tags, then either
 * sends a request at once, opens a confirm dialog for unfriend, revoke or accept/reject, or sends
 * an invite. Each server call shows a progress dialog held in the shared progressDialog field. On
 * an ok response it notifies the status listener and the search adapter if present, then updates
 * or deletes the Friend in Realm before dismissing the dialog, and which local update happens
 * depends on the constructor used.
 */
package com.calmemex.toymail.settings.myfriends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Requests;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.settings.adapters.SearchFriendsAdapter;
import com.calmemex.toymail.settings.myfriends.reviewrequest.ReviewFriendRequestActivity;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

public class FriendRequestController {

    /**
     * Kept in a field so the asynchronous callbacks can dismiss it; each new request overwrites
     * it, so only the most recent dialog is reachable from here.
     */
    private AlertDialog progressDialog;

    /**
     * Reports the status code a friend moved to after a successful server call, using the same
     * codes as onActionClicked.
     */
    public interface FriendStatusListener {
        void onStatusChanged(String friendId, int newStatus);
    }

    /**
     * Set only by the adapter constructor and null otherwise, which is why every use is
     * null-checked.
     */
    private SearchFriendsAdapter friendListListener;
    private FriendStatusListener statusListener;
    private Activity activity;
    private Context context;
    /**
     * True only for the SearchFriendsAdapter constructor. It decides whether unfriend and revoke
     * fetch the Friend from Realm by id or delete the tagged object, whether accept syncs contacts
     * before opening the review screen, and whether reject writes anything locally.
     */
    private boolean isFriendListMode;

    public FriendRequestController(Activity activity, FriendStatusListener statusListener) {
        this.context = activity;
        this.activity = activity;
        this.statusListener = statusListener;
        this.isFriendListMode = false;
    }

    /**
     * Installs a no-op status listener so the callbacks can call statusListener without a null
     * check; real updates go to the adapter instead.
     */
    public FriendRequestController(Activity activity, SearchFriendsAdapter friendListListener) {
        this.context = activity;
        this.activity = activity;
        this.friendListListener = friendListListener;
        this.isFriendListMode = true;
        this.statusListener = new FriendStatusListener() {
            @Override
            public void onStatusChanged(String friendId, int newStatus) {
                //Nothing
            }
        };
    }

    // Status values: 0 add friend, 1 unfriend, 2 cancel request, 3 accept request, 4 invite again
    public void onActionClicked(View view) {
        // The row binder must set these tags before a click; casting a null status tag to int
        // throws, while the other tags may be null.
        int registered = (int) view.getTag(R.id.keyFriendRegisterStatus);
        String friendId = (String) view.getTag(R.id.keyFriendId);
        Friend friend = (Friend) view.getTag(R.id.keyFriendObject);
        String friendName = (String) view.getTag(R.id.keyFriendName);
        String friendEmail = (String) view.getTag(R.id.keyFriendEmail);
        String friendPhone = (String) view.getTag(R.id.keyFriendPhone);

        // A status outside 0 to 4 matches no case and nothing happens. Example: a row tagged 3
        // opens the accept dialog, whose reject button leads to rejectRequest and status 0.
        switch (registered) {
            case 0:
                sendFriendRequest(friendId);
                break;

            case 1:
                showUnfriendDialog(friendId, friend, friendName);
                break;

            case 2:
                showRevokeDialog(friendId, friend);
                break;

            case 3:
                showAcceptDialog(friendId, friend);
                break;

            case 4:
                // Status 4 means the contact is not a member, so the row's email or phone decides
                // the invite channel.
                FriendInviteHelper.inviteByEmailOrSms(activity, friendEmail, friendPhone);
                break;
        }
    }

    /**
     * Only the confirm button calls the server, and it dismisses the dialog first; friendName
     * fills the placeholder in the really_unfriend string.
     */
    private void showUnfriendDialog(final String friendId, final Friend friend, String friendName) {
        View view = View.inflate(context, R.layout.my_friend_unfriend_dialog, null);
        Button button = (Button) view.findViewById(R.id.buttonUnfriend);
        button.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        Button cancelButton = (Button) view.findViewById(R.id.nav_cancel_button);
        cancelButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        title.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        title.setText(context.getString(R.string.really_unfriend, friendName));
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                unfriend(friendId, friend);
            }
        });
        dialog.show();
    }

    /**
     * Same dialog pattern as unfriend; confirming cancels the outgoing request through
     * revokeInvite.
     */
    private void showRevokeDialog(final String friendId, final Friend friend) {
        View view = View.inflate(context, R.layout.my_friend_revoke_pending_invite_dialog, null);
        Button button = (Button) view.findViewById(R.id.buttonRevoke);
        button.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        Button cancelButton = (Button) view.findViewById(R.id.nav_cancel_button);
        cancelButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        title.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                revokeInvite(friendId, friend);
            }
        });
        dialog.show();
    }

    /**
     * Both buttons act: one rejects and one accepts, each dismissing the dialog before starting
     * its server call.
     */
    private void showAcceptDialog(final String friendId, final Friend friend) {
        View view = View.inflate(context, R.layout.my_friend_accept_req_dialog, null);
        Button button = (Button) view.findViewById(R.id.buttonAccept);
        button.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        Button reject = (Button) view.findViewById(R.id.tvReject);
        reject.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        title.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rejectRequest(friendId, friend);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                acceptRequest(friendId, friend);
            }
        });
        dialog.show();
    }

    /**
     * A successful request moves the friend to status 2, then syncs contacts, and the progress
     * dialog stays up until that sync ends, whether it succeeds or fails. A false ok and a network
     * failure both show the same short error toast.
     */
    private void sendFriendRequest(final String friendId) {
        progressDialog = UiHelper.createProgressDialog(context);
        ToymailApi2.updateFriendStatus(friendId, Requests.PostFriendStatusType.ADD_FRIEND, new ToymailApiCallback<Responses.Ok>() {
            @Override
            public void onApiSuccess(Responses.Ok response) {
                if (response.ok) {
                    // Listener and adapter are updated before the sync starts, so both views show
                    // the pending state without waiting for it.
                    statusListener.onStatusChanged(friendId, 2);
                    if (friendListListener != null) {
                        friendListListener.updateRegisteredStatus(friendId, 2);
                    }
                    ToymailApi2.syncContacts(new ToymailApiCallback<Void>() {
                        @Override
                        public void onApiFailure(ToymailApiException exception) {
                            UiHelper.dismissDialog(progressDialog);
                        }

                        @Override
                        public void onApiSuccess(Void response) {
                            UiHelper.dismissDialog(progressDialog);
                        }
                    });
                } else {
                    UiHelper.dismissDialog(progressDialog);
                    Toast.makeText(context, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                UiHelper.dismissDialog(progressDialog);
                Toast.makeText(context, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes the friendship on the server; on success the friend goes to status 0 and the local
     * Friend record is deleted.
     */
    private void unfriend(final String friendId, final Friend friend) {
        progressDialog = UiHelper.createProgressDialog(context);
        ToymailApi2.updateFriendStatus(friendId, Requests.PostFriendStatusType.REMOVE_FRIEND, new ToymailApiCallback<Responses.Ok>() {
            @Override
            public void onApiSuccess(Responses.Ok response) {
                if (response.ok) {
                    statusListener.onStatusChanged(friendId, 0);
                    if (friendListListener != null) {
                        friendListListener.updateRegisteredStatus(friendId, 0);
                    }
                    // In adapter mode the tagged Friend object is not used; the record is fetched
                    // by id, and a missing or invalid one is skipped.
                    if (isFriendListMode) {
                        Friend friendRealm = Toymail.realm.where(Friend.class).equalTo("id", friendId).findFirst();
                        if (friendRealm != null && friendRealm.isValid()) {
                            // Realm writes must run inside a transaction, so the delete is wrapped
                            // in begin and commit on the shared Toymail.realm instance.
                            Toymail.realm.beginTransaction();
                            friendRealm.deleteFromRealm();
                            Toymail.realm.commitTransaction();
                        }
                        UiHelper.dismissDialog(progressDialog);
                    } else {
                        // Here the tagged Friend itself is deleted; the isValid check skips an
                        // object that was already deleted or whose Realm is closed.
                        if (friend != null && friend.isValid()) {
                            Toymail.realm.beginTransaction();
                            friend.deleteFromRealm();
                            Toymail.realm.commitTransaction();
                        }
                        UiHelper.dismissDialog(progressDialog);
                    }
                } else {
                    UiHelper.dismissDialog(progressDialog);
                    Toast.makeText(context, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                UiHelper.dismissDialog(progressDialog);
                Toast.makeText(context, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirrors unfriend with CANCEL_FRIEND: on success the friend returns to status 0 and the local
     * record is deleted in the same two ways.
     */
    private void revokeInvite(final String friendId, final Friend friend) {
        progressDialog = UiHelper.createProgressDialog(context);
        ToymailApi2.updateFriendStatus(friendId, Requests.PostFriendStatusType.CANCEL_FRIEND, new ToymailApiCallback<Responses.Ok>() {
            @Override
            public void onApiSuccess(Responses.Ok response) {
                if (response.ok) {
                    statusListener.onStatusChanged(friendId, 0);
                    if (friendListListener != null) {
                        friendListListener.updateRegisteredStatus(friendId, 0);
                    }
                    if (isFriendListMode) {
                        Friend friendRealm = Toymail.realm.where(Friend.class).equalTo("id", friendId).findFirst();
                        if (friendRealm != null && friendRealm.isValid()) {
                            Toymail.realm.beginTransaction();
                            friendRealm.deleteFromRealm();
                            Toymail.realm.commitTransaction();
                        }
                        UiHelper.dismissDialog(progressDialog);
                    } else {
                        if (friend != null && friend.isValid()) {
                            Toymail.realm.beginTransaction();
                            friend.deleteFromRealm();
                            Toymail.realm.commitTransaction();
                        }
                        UiHelper.dismissDialog(progressDialog);
                    }
                } else {
                    UiHelper.dismissDialog(progressDialog);
                    Toast.makeText(context, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                UiHelper.dismissDialog(progressDialog);
                Toast.makeText(context, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Accepting moves the friend to status 1 and then opens the review screen. In adapter mode the
     * screen opens only after syncContacts succeeds; otherwise the local Friend is marked ACCEPTED
     * in Realm and the screen opens at once.
     */
    private void acceptRequest(final String friendId, final Friend friend) {
        progressDialog = UiHelper.createProgressDialog(context);
        ToymailApi2.updateFriendStatus(friendId, Requests.PostFriendStatusType.ACCEPT_FRIEND, new ToymailApiCallback<Responses.Ok>() {
            @Override
            public void onApiSuccess(Responses.Ok response) {
                if (response.ok) {
                    statusListener.onStatusChanged(friendId, 1);
                    if (friendListListener != null) {
                        friendListListener.updateRegisteredStatus(friendId, 1);
                    }
                    if (isFriendListMode) {
                        ToymailApi2.syncContacts(new ToymailApiCallback<Void>() {
                            @Override
                            public void onApiFailure(ToymailApiException exception) {
                                // A failed sync only closes the progress dialog; the review screen
                                // is not opened, while the status change already reported above
                                // stands.
                                UiHelper.dismissDialog(progressDialog);
                            }

                            @Override
                            public void onApiSuccess(Void response) {
                                UiHelper.dismissDialog(progressDialog);
                                // Call review Activity
                                openReviewRequest(friendId);
                            }
                        });
                    } else {
                        if (friend != null && friend.isValid()) {
                            Toymail.realm.beginTransaction();
                            friend.setRegistered(Friend.RegisterStatus.ACCEPTED);
                            Toymail.realm.commitTransaction();
                        }
                        UiHelper.dismissDialog(progressDialog);
                        // Call review Activity
                        openReviewRequest(friendId);
                    }
                } else {
                    UiHelper.dismissDialog(progressDialog);
                    Toast.makeText(context, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                UiHelper.dismissDialog(progressDialog);
                Toast.makeText(context, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts ReviewFriendRequestActivity with the friend id and a fixed request type of 1 as
     * extras, so the key names must match the ones that activity reads.
     */
    private void openReviewRequest(String friendId) {
        Intent intent = new Intent(activity, ReviewFriendRequestActivity.class);
        intent.putExtra("paramFriendId", friendId);
        intent.putExtra("paramRequestType", 1);
        activity.startActivity(intent);
    }

    /**
     * Rejecting returns the friend to status 0. In adapter mode nothing is written locally;
     * otherwise the Friend is kept but marked NOT_FRIEND rather than deleted.
     */
    private void rejectRequest(final String friendId, final Friend friend) {
        progressDialog = UiHelper.createProgressDialog(context);
        ToymailApi2.updateFriendStatus(friendId, Requests.PostFriendStatusType.REJECT_FRIEND, new ToymailApiCallback<Responses.Ok>() {
            @Override
            public void onApiSuccess(Responses.Ok response) {
                if (response.ok) {
                    statusListener.onStatusChanged(friendId, 0);
                    if (friendListListener != null) {
                        friendListListener.updateRegisteredStatus(friendId, 0);
                    }
                    if (isFriendListMode) {
                        UiHelper.dismissDialog(progressDialog);
                    } else {
                        if (friend != null && friend.isValid()) {
                            Toymail.realm.beginTransaction();
                            friend.setRegistered(Friend.RegisterStatus.NOT_FRIEND);
                            Toymail.realm.commitTransaction();
                        }
                        UiHelper.dismissDialog(progressDialog);
                    }
                } else {
                    UiHelper.dismissDialog(progressDialog);
                    Toast.makeText(context, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                UiHelper.dismissDialog(progressDialog);
                Toast.makeText(context, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
