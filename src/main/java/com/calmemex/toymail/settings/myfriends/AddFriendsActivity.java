/*
 * Lets the user look for people to add as friends in one of four modes, chosen by an int extra.
 * Username and email modes send each query to the server. Facebook and referral modes load a full
 * list at start and then filter it on the device. The search field's IME search action starts
 * performSearch, and the show* methods then switch the screen among the loading, results, empty,
 * invite and no-result states. Taps on a row's action button go to a FriendRequestController that
 * shares the list adapter.
 */
package com.calmemex.toymail.settings.myfriends;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.util.SearchFriendModel;
import com.calmemex.toymail.settings.adapters.SearchFriendsAdapter;
import com.calmemex.toymail.util.ContactsLoader;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Activity which handles add new friends.
 */

public class AddFriendsActivity extends android.support.v7.app.AppCompatActivity implements TextWatcher, TextView.OnEditorActionListener {

    /**
     * Intent extra key holding one of the four type values below. When it is absent, onCreate
     * falls back to typeUsername.
     */
    public static String addTypeExtra = "paramAddType";
    /**
     * Mode values compared against addType. Any other value matches no branch: onCreate sets no
     * title and loads nothing, and searchFriends sends no request.
     */
    public static int typeUsername = 1;
    public static int typeEmail = 2;
    public static int typeReferral = 3;
    public static int typeFacebook = 4;

    private ToymailAppBar appBar;
    private SearchFriendsAdapter friendsAdapter;
    private FriendRequestController friendActionHandler;
    private ProgressBar progressBar;
    private Button inviteFriendsButton;
    private Button inviteEmailButton;
    private TextView noResultMessage;
    private ListView resultList;
    private EditText searchField;
    private TextInputLayout usernameInputLayout;
    /**
     * Result of the last local filter in referral or Facebook mode, handed to the adapter when it
     * is not empty.
     */
    private List<SearchFriendModel> filteredFriends;
    /**
     * Full list loaded at start in referral and Facebook modes. Searches filter it locally and
     * resetSearch restores it. Username and email modes never set it. It is empty until the list
     * has arrived, so a search typed before that finds nothing.
     */
    private List<SearchFriendModel> allFriends = new ArrayList<>();
    /**
     * Set once in onCreate from the intent, and read by every later branch that depends on the
     * mode.
     */
    private int addType;
    /**
     * True while the search field holds text or after a search has run. onBackPressed reads it to
     * decide between clearing the search and leaving.
     */
    private boolean hasQuery;
    private ContactsLoader contactsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);

        appBar = (ToymailAppBar) findViewById(R.id.app_bar);
        appBar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                onBackPressed();
            }

            @Override
            public void onRightClicked() {

            }
        });

        // Created before the mode branch because referral mode loads contacts with it, and both
        // local modes filter with it in performSearch.
        contactsHelper = new ContactsLoader(this);

        noResultMessage = (TextView) findViewById(R.id.no_result_message);
        resultList = (ListView) findViewById(R.id.list);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        inviteFriendsButton = (Button) findViewById(R.id.inviteFriends);
        inviteEmailButton = (Button) findViewById(R.id.invite_friend_email_or_fb);
        usernameInputLayout = (TextInputLayout) findViewById(R.id.username_text_input_layout);

        searchField = (EditText) findViewById(R.id.search);

        Typeface blackFont = FontsHolder.Fonts.getBlackTypeface();
        Typeface mediumFont = FontsHolder.Fonts.getMediumTypeface();
        Typeface regularFont = FontsHolder.Fonts.getRegularTypeface();

        noResultMessage.setTypeface(regularFont);
        inviteFriendsButton.setTypeface(blackFont);
        inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendInviteHelper.shareInviteText(AddFriendsActivity.this);
            }
        });

        inviteEmailButton.setTypeface(blackFont);
        inviteEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In Facebook mode the button shares an app link using the stored token. In the
                // other modes it sends an invite email to the current text of the search field,
                // such as the address just searched in email mode.
                if (addType == typeFacebook) {
                    FriendInviteHelper.shareAppLink(AddFriendsActivity.this, Toymail.facebookToken);
                } else {
                    FriendInviteHelper.sendInviteEmail(AddFriendsActivity.this, searchField.getText().toString());
                }
            }
        });

        searchField.setTypeface(mediumFont);
        usernameInputLayout.setTypeface(regularFont);
        searchField.setTypeface(mediumFont);
        searchField.setOnEditorActionListener(this);
        searchField.addTextChangedListener(this);

        // The listener reads friendActionHandler only when a row is clicked. By then the
        // assignment two statements later has run, even though the controller needs the adapter to
        // be built first.
        friendsAdapter = new SearchFriendsAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friendActionHandler.onActionClicked(view);
            }
        });
        friendActionHandler = new FriendRequestController(this, friendsAdapter);
        resultList.setAdapter(friendsAdapter);

        // A caller that puts no extra, such as the username button in FindFriendsFragment, gets
        // typeUsername.
        addType = getIntent().getIntExtra(addTypeExtra, typeUsername);
        if (addType == typeEmail) {
            appBar.setTitle(getString(R.string.add_by_email));
        } else if (addType == typeUsername) {
            appBar.setTitle(getString(R.string.add_by_username));
        } else if (addType == typeFacebook) {
            appBar.setTitle(getString(R.string.add_from_facebook));

            showLoading();

            // A non-empty result becomes both the full list and the visible list. A null response,
            // an empty list or a failure all lead to the invite view, which in this mode says no
            // Facebook friends were found.
            ToymailApi2.findFriendsFromFacebook(Toymail.facebookToken, new ToymailApiCallback<Responses.SearchFriendsResponse>() {
                @Override
                public void onApiSuccess(Responses.SearchFriendsResponse response) {
                    if (response != null && response.users.size() > 0) {
                        allFriends = response.users;
                        showFriends(response.users);
                    } else {
                        showInviteView();
                    }
                }

                @Override
                public void onApiFailure(ToymailApiException exception) {
                    showInviteView();
                }
            });
        } else if (addType == typeReferral) {
            appBar.setTitle(getString(R.string.refer_a_friend));

            showLoading();

            // Every loaded contact is marked INVITE before it is stored as the full list and
            // shown. There is no empty check, so an empty contact list shows an empty results
            // view, not the invite view.
            contactsHelper.loadContacts(new Consumer<List<SearchFriendModel>>() {
                @Override
                public void accept(List<SearchFriendModel> result) throws Exception {
                    List<String> uploadEmails = new ArrayList<>();
                    for (SearchFriendModel m : result) {
                        m.setRegistered(Friend.RegisterStatus.INVITE);
                        if (m.getEmail() != null) {
                            uploadEmails.add(m.getEmail());
                        }
                    }
                    allFriends = result;
                    showFriends(result);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // With a query present, the first back press clears the search and restores the start
        // view. Only a back press with an empty field leaves the activity.
        if (hasQuery) {
            resetSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String query = v.getText().toString();
            if (addType == typeEmail) {
                if (!UiHelper.isValidEmail(query)) {
                    UiHelper.showTitledMessageDialog(this, R.string.invalid_email, R.string.invalid_email_message);
                    return true;
                }
            }

            if (query.length() > 0) {
                performSearch(query);
                hasQuery = true;
            } else {
                Toast.makeText(this, R.string.enter_search_query, Toast.LENGTH_SHORT).show();
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps hasQuery in step with the field on each edit. Just typing, without searching,
        // already makes back clear the field. Clearing it by hand makes back leave.
        if (s.length() == 0) {
            hasQuery = false;
        } else {
            hasQuery = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Shows the spinner and hides the keyboard first, then branches. In the local modes the filter
     * runs synchronously, so the spinner is replaced straight away. In the server modes it stays
     * until the API callback calls one of the show* methods.
     */
    private void performSearch(String query) {

        showLoading();

        searchField.clearFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        if (addType == typeReferral || addType == typeFacebook) {
            // Filters the list loaded at start. If that list has not arrived yet, allFriends is
            // still empty and the search leads to showEmptyState. In Facebook mode that shows the
            // invite view.
            filteredFriends = contactsHelper.filterContacts(query, allFriends);
            if (filteredFriends.size() > 0) {
                friendsAdapter.setModels(filteredFriends);
                showResultsView();
            } else {
                showEmptyState();
            }
        } else {
            // An ok response with users fills the list. An ok response with no users shows the
            // invite view in email mode, so the searched address can be emailed, and the empty
            // state in username mode. A null or not-ok response, or a failure, shows a network
            // toast and the empty state.
            ToymailApiCallback<Responses.SearchFriendsResponse> apiCallback = new ToymailApiCallback<Responses.SearchFriendsResponse>() {
                @Override
                public void onApiSuccess(Responses.SearchFriendsResponse response) {
                    if (response != null && response.ok) {
                        if (response.users.size() > 0) {
                            friendsAdapter.setModels(response.users);
                            showResultsView();
                        } else {
                            if (addType == typeEmail) {
                                showInviteView();
                            } else {
                                showEmptyState();
                            }
                        }
                    } else {
                        Toast.makeText(AddFriendsActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                        showEmptyState();
                    }
                }

                @Override
                public void onApiFailure(ToymailApiException exception) {
                    Toast.makeText(AddFriendsActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                    showEmptyState();
                }
            };
            searchFriends(query, apiCallback);
        }
    }

    /**
     * Sends the request only in email or username mode, and the callback reports the result back
     * to performSearch's handler.
     */
    private void searchFriends(String query, ToymailApiCallback<Responses.SearchFriendsResponse> callback) {
        if (addType == typeEmail) {
            ToymailApi2.findFriendsByEmail(query, callback);
        } else if (addType == typeUsername) {
            ToymailApi2.findFriendsByName(query, callback);
        }
    }

    /**
     * Setting the text to empty fires onTextChanged, which also clears hasQuery. The local modes
     * go back to the full list. The server modes show the no-result message, because they have no
     * stored list.
     */
    private void resetSearch() {
        hasQuery = false;
        searchField.clearFocus();
        searchField.setText("");
        if (addType == typeFacebook || addType == typeReferral) {
            friendsAdapter.setModels(allFriends);
            showResultsView();
        } else {
            showNoResultMessage();
        }
    }

    private void showFriends(List<SearchFriendModel> friends) {
        Log.d("USERS", "" + friends.size());
        friendsAdapter.setModels(friends);
        showResultsView();
    }

    /**
     * Also shows the search input again, which showInviteView hides in Facebook mode.
     */
    private void showResultsView() {
        inviteEmailButton.setVisibility(View.GONE);
        noResultMessage.setVisibility(View.GONE);
        inviteFriendsButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
        usernameInputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Facebook mode has no separate empty view and uses the invite view. The other modes hide the
     * list and spinner and offer the share-invite button. noResultMessage keeps whatever
     * visibility it had.
     */
    private void showEmptyState() {
        if (addType == typeFacebook) {
            showInviteView();
        } else {
            inviteEmailButton.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            inviteFriendsButton.setVisibility(View.VISIBLE);
        }
    }

    private void showNoResultMessage() {
        inviteEmailButton.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        inviteFriendsButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        noResultMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the invite button. Its click handler picks an email invite or, in Facebook mode,
     * an app-link share.
     */
    private void showInviteView() {
        resultList.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        inviteFriendsButton.setVisibility(View.GONE);
        noResultMessage.setVisibility(View.GONE);

        inviteEmailButton.setVisibility(View.VISIBLE);
        // Facebook mode hides the search input, says that no Facebook friend uses the app and
        // relabels the button as send invite, since there is no list to search.
        if (addType == typeFacebook) {
            noResultMessage.setText(getString(R.string.no_fb_friends));
            noResultMessage.setVisibility(View.VISIBLE);
            inviteEmailButton.setText(getString(R.string.send_invite));
            usernameInputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the search input's visibility as it was, so a Facebook screen that hid it keeps it
     * hidden while loading.
     */
    private void showLoading() {
        inviteEmailButton.setVisibility(View.GONE);
        inviteFriendsButton.setVisibility(View.GONE);
        noResultMessage.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

}
