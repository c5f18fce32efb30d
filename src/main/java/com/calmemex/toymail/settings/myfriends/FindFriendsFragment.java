/*
 * Shows the add-friend entry buttons, which open AddFriendsActivity in the matching mode, along
 * with a list of people already in the network. Every onStart reloads that list. With contacts
 * permission, the device's email addresses and the Facebook token go to findFriendsInNetwork.
 * Without it, only Facebook friends are fetched when a token exists. If nothing is found, the
 * title and list are hidden. Row actions go to a FriendRequestController sharing the adapter, and
 * onStatusChanged lets the host activity update one user's status in that adapter.
 */
package com.calmemex.toymail.settings.myfriends;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.model.util.SearchFriendModel;
import com.calmemex.toymail.settings.adapters.SearchFriendsAdapter;
import com.calmemex.toymail.util.ContactsLoader;
import com.calmemex.toymail.util.widget.LineButton;
import com.calmemex.toymail.util.widget.ToymailLineTitle;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Fragment class which holds find friends fragment.
 */

public class FindFriendsFragment extends Fragment implements View.OnClickListener {

    /**
     * The title and list are shown only when a load returns users and are hidden otherwise.
     */
    private ToymailLineTitle contactsTitle;
    private ListView contactsList;
    private ProgressBar progressBar;
    private FriendRequestController friendActionHandler;
    private SearchFriendsAdapter friendsAdapter;
    private LineButton facebookButton;

    public static FindFriendsFragment newInstance() {
        return new FindFriendsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_friends, container, false);

        contactsTitle = (ToymailLineTitle) view.findViewById(R.id.toymailers_contacts_title);
        contactsList = (ListView) view.findViewById(R.id.toymailers_list);
        progressBar = (ProgressBar) view.findViewById(R.id.toymailers_contacts_progressbar);
        // The spinner stays visible until a load ends in showFriends or hideFriendsList.
        progressBar.setVisibility(View.VISIBLE);

        LineButton byUserNameButton = (LineButton) view.findViewById(R.id.button_add_by_username);
        // This button has its own listener, so onClick does not handle its taps. It starts
        // AddFriendsActivity with no extra, which opens the default username mode.
        byUserNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("CLICK", "Se pro\u017ei");
                Intent in = new Intent(getActivity(), AddFriendsActivity.class);
                startActivity(in);
            }
        });
        view.findViewById(R.id.button_add_by_email).setOnClickListener(this);
        View byContactsButton = view.findViewById(R.id.button_add_from_contacts);
        byContactsButton.setOnClickListener(this);

        facebookButton = (LineButton) view.findViewById(R.id.button_add_from_facebook);
        // Without a non-empty Facebook token the button is hidden and never gets a click listener.
        if (Toymail.facebookToken == null || Toymail.facebookToken.isEmpty()) facebookButton.setVisibility(View.GONE);
        else facebookButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built in onViewCreated, which runs before onStart calls loadFriends, so showFriends
        // always finds an adapter in place.
        friendsAdapter = new SearchFriendsAdapter(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friendActionHandler.onActionClicked(view);
            }
        });
        friendActionHandler = new FriendRequestController(getActivity(), friendsAdapter);
        contactsList.setAdapter(friendsAdapter);

    }

    @Override
    public void onStart() {
        super.onStart();
        loadFriends();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

        // Picks the mode from the clicked view's id and passes it to AddFriendsActivity as the
        // addTypeExtra value.
        switch (view.getId()) {
            case R.id.button_add_by_username:
                Intent usernameIntent = new Intent(getActivity(), AddFriendsActivity.class);
                usernameIntent.putExtra(AddFriendsActivity.addTypeExtra, AddFriendsActivity.typeUsername);
                startActivity(usernameIntent);
                break;
            case R.id.button_add_by_email:
                Intent emailIntent = new Intent(getActivity(), AddFriendsActivity.class);
                emailIntent.putExtra(AddFriendsActivity.addTypeExtra, AddFriendsActivity.typeEmail);
                startActivity(emailIntent);
                break;
            case R.id.button_add_from_contacts:
                // Referral mode reads the device contacts, so it opens only with READ_CONTACTS. If
                // the permission is missing, Dexter asks for it. A grant opens referral mode, and
                // a denial shows a toast explaining why it is needed.
                if (hasContactsPermission()) {
                    openReferral();
                } else {
                    Dexter.withActivity(getActivity())
                            .withPermission(Manifest.permission.READ_CONTACTS)
                            .withListener(new BasePermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    openReferral();
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {
                                    super.onPermissionDenied(response);
                                    Toast.makeText(getContext(), getString(R.string.contacts_permission_message), Toast.LENGTH_LONG).show();
                                }
                            })
                            .check();
                }
                break;
            case R.id.button_add_from_facebook:
                Intent faceIntent = new Intent(getActivity(), AddFriendsActivity.class);
                faceIntent.putExtra(AddFriendsActivity.addTypeExtra, AddFriendsActivity.typeFacebook);
                startActivity(faceIntent);
                break;
            case R.id.inviteFriends:
                FriendInviteHelper.shareInviteText(getActivity());
                break;
            default:
                break;
        }
    }

    private void openReferral() {
        Intent intent = new Intent(getActivity(), AddFriendsActivity.class);
        intent.putExtra(AddFriendsActivity.addTypeExtra, AddFriendsActivity.typeReferral);
        startActivity(intent);
    }

    /**
     * Reads the token once, so both branches use the same value. With permission and no token, an
     * empty address list hides the list without calling the server. In every other case the
     * addresses, even an empty list, go up with the token, which may be null. Without permission,
     * a non-null token fetches Facebook friends and a null token hides the list.
     */
    public void loadFriends() {

        final String userFacebookToken = Toymail.facebookToken;

        if (hasContactsPermission()) {
            ContactsLoader contactsHelper = new ContactsLoader(getContext());
            contactsHelper.loadEmailAddresses(new Consumer<List<String>>() {
                @Override
                public void accept(List<String> result) throws Exception {
                    if (userFacebookToken == null && result.size() == 0) {
                        hideFriendsList();
                    } else {
                        uploadContacts(result, userFacebookToken);
                    }
                }
            });
        } else {
            if (userFacebookToken != null) {
                loadFacebookFriends(userFacebookToken);
            } else {
                hideFriendsList();
            }
        }
    }

    /**
     * The server matches the uploaded addresses and token against its users. A non-empty result is
     * shown. A null or empty result, or a failure, hides the section.
     */
    private void uploadContacts(List<String> emails, String facebookToken) {
        ToymailApi2.findFriendsInNetwork(emails, facebookToken, new ToymailApiCallback<Responses.SearchFriendsResponse>() {
            @Override
            public void onApiSuccess(Responses.SearchFriendsResponse response) {
                if (response != null && response.users.size() > 0) {
                    showFriends(response.users);
                } else {
                    hideFriendsList();
                }
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                hideFriendsList();
            }
        });
    }

    /**
     * Used only when contacts cannot be read. It handles results the same way as uploadContacts:
     * users are shown, and anything else hides the section.
     */
    private void loadFacebookFriends(String facebookToken) {
        ToymailApi2.findFriendsFromFacebook(facebookToken, new ToymailApiCallback<Responses.SearchFriendsResponse>() {
            @Override
            public void onApiSuccess(Responses.SearchFriendsResponse response) {
                if (response != null && response.users.size() > 0) {
                    showFriends(response.users);
                } else {
                    hideFriendsList();
                }
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                hideFriendsList();
            }
        });
    }

    /**
     * Called by FriendsActivity when a status changes on the other tab, so the matching row here
     * shows the new status.
     */
    public void onStatusChanged(String userId, int status) {
        friendsAdapter.updateRegisteredStatus(userId, status);
    }

    private boolean hasContactsPermission() {
        // Checks the permission against the fragment's context, so the fragment must be attached
        // when this is called.
        return  (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Also hides the spinner, which ends the loading state started in onCreateView.
     */
    private void hideFriendsList() {
        progressBar.setVisibility(View.GONE);
        contactsTitle.setVisibility(View.GONE);
        contactsList.setVisibility(View.GONE);
    }

    private void showFriends(List<SearchFriendModel> list) {
        progressBar.setVisibility(View.GONE);
        contactsTitle.setVisibility(View.VISIBLE);
        contactsList.setVisibility(View.VISIBLE);
        // The models are set only when isAdded() returns true. Otherwise the title and list become
        // visible with their earlier contents.
        if (isAdded()) {
            friendsAdapter.setModels(list);
        }
    }
}
