/*
 * Shows the inbox: contacts from Realm sorted by most recent update, three header buttons and a
 * notifications button that appears only when something needs attention. Tapping a contact opens
 * its message history by id, and tapping the trailing extra row hands off to InboxButtonItem. On
 * resume, and on each local "GetContactsService" broadcast, refreshUserState syncs contacts and
 * then opens the first unfinished onboarding screen or runs the rating check. The broadcast
 * receiver is registered when the view is created and unregistered when it is destroyed.
 * updateNotificationBadge counts incoming friend requests and low-battery toys.
 */
package com.calmemex.toymail.inbox;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.cloudapps.activities.CloudAppsActivity;
import com.calmemex.toymail.feedback.activity.FeedbackActivity;
import com.calmemex.toymail.history.MessageHistoryActivity;
import com.calmemex.toymail.inbox.item.InboxButtonItem;
import com.calmemex.toymail.inbox.item.InboxItemAnimationContainer;
import com.calmemex.toymail.login.FirstSetupWelcomeActivity;
import com.calmemex.toymail.login.TermsOfUseActivity;
import com.calmemex.toymail.login.UserNameActivity;
import com.calmemex.toymail.model.Contact;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Message;
import com.calmemex.toymail.model.Toy;
import com.calmemex.toymail.model.UserSettings;
import com.calmemex.toymail.notifications.NotificationsActivity;
import com.calmemex.toymail.settings.HowToActivity;
import com.calmemex.toymail.settings.SettingsActivity;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.RatingPrompt;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows contact list
 */

public class InboxFragment extends Fragment implements View.OnClickListener {

    /**
     * Package-visible; cancelTouch sends its cancel event here.
     */
    ListView listView;
    private ImageView notificationsButton;

    /**
     * Hosts the per-row send view; this fragment is its gesture handler and dismisses it on pause.
     */
    private InboxItemAnimationContainer animationContainer;

    /**
     * Each contacts broadcast reruns the full refresh, including another sync.
     */
    private BroadcastReceiver contactsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserState();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inbox_fragment, container, false);

        listView = (ListView) view.findViewById(R.id.list);

        animationContainer = (InboxItemAnimationContainer) view.findViewById(R.id.inbox_item_animation_container);
        animationContainer.setGestureHandler(this);

        // The same results back both the adapter and the click handler, so a tap position below
        // contacts.size() is a contact row and anything else is the adapter's extra button row.
        final RealmResults<Contact> contacts = Toymail.realm.where(Contact.class).findAll().sort("updated", Sort.DESCENDING);

        ContactListAdapter adapter = new ContactListAdapter(getActivity(), contacts);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position < contacts.size()) {
                    Contact contact = contacts.get(position);
                    Intent intent = new Intent(getActivity(), MessageHistoryActivity.class);
                    // The history screen is given only the contact id under this key.
                    intent.putExtra("param_history_contact_id", contact.getId());
                    getActivity().startActivity(intent);
                } else {
                    InboxButtonItem.onButtonClick(getActivity());
                }
            }

        });

        // Registered once per created view and unregistered in onDestroyView, so re-creating the
        // view does not stack receivers.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactsReceiver, new IntentFilter("GetContactsService"));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.inbox_btn_menu).setOnClickListener(this);
        view.findViewById(R.id.inbox_btn_cloudapps).setOnClickListener(this);

        // notificationsButton is assigned only here, so updateNotificationBadge must not run
        // before onViewCreated.
        notificationsButton = (ImageView) view.findViewById(R.id.inbox_btn_notifications);
        notificationsButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactsReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume triggers a new contacts sync and a badge refresh.
        refreshUserState();
        updateNotificationBadge();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void refreshUserState() {
        if (Toymail.loggedIn) {
            // Does nothing when logged out. After a sync, only the first unfinished step is
            // opened, in this order: terms, user name, first setup, how-to. If none is open, the
            // rating check follows, and onUserStateChecked when no rating is asked for.
            ToymailApi2.syncContacts(new ToymailApiCallback<Void>() {

                @Override
                public void onApiSuccess(Void result) {
                    // The sync can finish after the fragment has left its activity, when
                    // getActivity would be null, so the result is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    updateNotificationBadge();

                    // A new user, and a user who has neither agreed to the conditions nor set a
                    // user name, both go to the terms screen with CLEAR_TOP.
                    if (AppPreferences.isNewUser()) {

                        Intent intent = new Intent(getActivity(), TermsOfUseActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (!AppPreferences.isAgreeConditions() && AppPreferences.getUsername().isEmpty()) {
                        Intent intent = new Intent(getActivity(), TermsOfUseActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (AppPreferences.getUsername().isEmpty()) {
                        Intent intent = new Intent(getActivity(), UserNameActivity.class);
                        intent.putExtra(UserNameActivity.notLoginParam, true);
                        startActivity(intent);
                    } else if (Toymail.currentUser != null && Toymail.currentUser.isValid() && Toymail.currentUser.getRecord() == null) {

                        // A valid current user with no record goes to first setup.
                        Intent intent = new Intent(getActivity(), FirstSetupWelcomeActivity.class);
                        startActivity(intent);

                    } else if (!AppPreferences.isHelpSeen()) {
                        // The how-to screen opens 500 ms later, unless the fragment is no longer
                        // added by then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                Intent intent = new Intent(getActivity(), HowToActivity.class);
                                startActivity(intent);
                            }
                        }, 500);
                    } else {

                        // When the current user is missing or invalid, neither the rating check
                        // nor onUserStateChecked runs.
                        if (Toymail.currentUser != null && Toymail.currentUser.isValid()) {

                            // Settings are looked up through the nested user.id field.
                            UserSettings userSettings = Toymail.realm.where(UserSettings.class).equalTo("user.id", Toymail.currentUser.getId()).findFirst();

                            long sent = Toymail.realm.where(Message.class).equalTo("sender", Toymail.currentUser.getId()).count();
                            long received = Toymail.realm.where(Message.class).equalTo("recipient", Toymail.currentUser.getId()).count();

                            // The rating flag is set once both counts exceed three: 4 sent and 4
                            // received set it, while 3 sent and 10 received do not. Nothing here
                            // clears it again.
                            if (sent > 3 && received > 3 && !userSettings.isShowRating()) {

                                // Realm requires writes to happen inside a transaction.
                                Toymail.realm.beginTransaction();
                                userSettings.setShowRating(true);
                                Toymail.realm.commitTransaction();

                            }

                            // RatingPrompt decides whether feedback opens; otherwise the host
                            // activity, which must be a ToymailActivity for the cast, is told the
                            // state check has finished.
                            if (RatingPrompt.shouldShowRating()) {

                                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                                startActivity(intent);

                            } else {
                                ((ToymailActivity)getActivity()).onUserStateChecked();
                            }

                        }

                    }
                }

                @Override
                public void onApiFailure(ToymailApiException error) {
                    if (!isAdded()) {
                        return;
                    }

                    // A failed sync only shows a short toast and is not retried here.
                    showErrorToast();
                }

            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the three header buttons opens its own screen; any other view id is ignored.
        switch (v.getId()) {
            case R.id.inbox_btn_menu:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.inbox_btn_cloudapps:
                startActivity(new Intent(getActivity(), CloudAppsActivity.class));
                break;
            case R.id.inbox_btn_notifications:
                startActivity(new Intent(getActivity(), NotificationsActivity.class));
                break;
            default:
                break;
        }
    }

    private void showErrorToast() {
        // The toast needs a context, so nothing is shown once the fragment has no activity.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.inboxErrorShort, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        // animationContainer is set in onCreateView, so the fragment must have a view by the time
        // it pauses.
        animationContainer.dismiss();
        super.onPause();
    }

    public boolean isAnimating() {
        // Calling this also dismisses the active item; the result is whatever dismissActiveItem
        // reports.
        return animationContainer.dismissActiveItem();
    }

    /**
     * Called through the animation container once a row's send view has faded out. The list drops
     * the press it is still tracking, so the touch that ended the send view does not also count as
     * a tap on a row.
     */
    public void cancelTouch() {
        // listView stays null until onCreateView has run.
        if (listView == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A cancel event with equal down and event times, at 0,0 and with no meta state; recycle
        // returns it to the pool once it has been dispatched.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        listView.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    public void updateNotificationBadge() {
        // Does nothing when logged out or without a valid current user, so the badge keeps its
        // last visibility.
        if (Toymail.loggedIn && Toymail.currentUser != null && Toymail.currentUser.isValid()) {

            // Friend and Toy objects are collected together only to test whether any exist.
            List<Object> notifications = new ArrayList<>();

            // Every stored Friend with RECEIVED status counts, without a filter on the current
            // user.
            notifications.addAll(Toymail.realm.where(Friend.class)
                    .equalTo("registered", Friend.RegisterStatus.RECEIVED).findAll());

            // Only toys of kids whose parent is the current user are checked.
            for (Kid kid : Toymail.realm.where(Kid.class)
                    .equalTo("parent", Toymail.currentUser.getId()).findAll()) {

                if (kid == null || !kid.isValid()) continue;

                for (Toy toy : kid.getToys()) {

                    if (toy == null || !toy.isValid()) continue;

                    // The literal comes first, so a null battery value just fails the
                    // case-insensitive match.
                    if ("low".equalsIgnoreCase(toy.getBattery())) {
                        notifications.add(toy);
                    }

                }
            }

            // One item of either kind is enough to show the button.
            if (notifications.size() > 0) {
                notificationsButton.setVisibility(View.VISIBLE);
            } else {
                notificationsButton.setVisibility(View.GONE);
            }

        }
    }

}
