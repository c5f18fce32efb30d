/*
 * Shows a star-rating prompt and branches on the chosen score. Creating the view logs an analytics
 * event, loads the current user's settings from Realm and records that the prompt was shown. A
 * rating of 3 or less swaps this fragment for the feedback form in the same container. A higher
 * rating marks the prompt as completed in the user settings, opens the app's store page and closes
 * the activity. Skipping logs its own event and closes the activity.
 */
package com.calmemex.toymail.feedback.prompt;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.UserSettings;
import com.calmemex.toymail.util.AnalyticsTracker;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.RatingPrompt;

import java.util.HashMap;

public class RatingFragment extends Fragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view to the host's
        // container.
        return inflater.inflate(R.layout.fragment_rating, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_rating_heading)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((TextView) view.findViewById(R.id.tv_rating_skip)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((TextView) view.findViewById(R.id.tv_rating_bottom)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        // The rating bar's change listener, set further down, drives the whole branch between the
        // feedback form and the store.
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        HashMap<String, Object> properties = new HashMap();
        properties.put("ver", Toymail.appVersion);
        // Logged every time the view is created, carrying the app version under the key ver.
        AnalyticsTracker.getInstance(Toymail.appContext).trackEvent("Rating Overlay Shown", properties);
        // Looked up once and captured by the listener below, which writes to it only when the
        // rating is high.
        final UserSettings userSettings = Toymail.realm.where(UserSettings.class).equalTo("user.id", Toymail.currentUser.getId()).findFirst();
        // Recorded as soon as the view is created, whether the user then rates, skips or leaves.
        RatingPrompt.recordRatingShown();
        view.findViewById(R.id.tv_rating_skip).setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            // Runs on each rating change. Every call logs a Rating event with the value before
            // branching.
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                HashMap<String, Object> properties = new HashMap();
                properties.put("ver", Toymail.appVersion);
                properties.put("rating", Float.valueOf(rating));
                AnalyticsTracker.getInstance(Toymail.appContext).trackEvent("Rating", properties);
                // Example: a rating of 3.0 goes to the feedback form, while 3.5 or 4.0 goes to the
                // store.
                if (rating <= 3.0f) {
                    // Uses the container id from the host activity's layout, so this fragment is
                    // removed and the form takes its place.
                    RatingFragment.this.getFragmentManager().beginTransaction().replace(R.id.container, new FeedbackFragment(), "ratingFragment").commit();
                } else {
                    // Realm writes must happen inside a transaction. The completed flag is
                    // committed before the store is opened.
                    Toymail.realm.beginTransaction();
                    userSettings.setRatingShowingCompleted(true);
                    Toymail.realm.commitTransaction();
                    RatingFragment.this.openStore();
                }
            }
        });
    }

    /**
     * Only the skip label is handled here. The event is logged only when an activity is still
     * attached.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rating_skip:
                if (getActivity() != null) {
                    HashMap<String, Object> properties = new HashMap();
                    properties.put("ver", Toymail.appVersion);
                    AnalyticsTracker.getInstance(getActivity()).trackEvent("Rating Skipped", properties);
                    getActivity().finish();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Tries a market: link for this package first. If no activity handles it, opens the store web
     * page for the same package instead. The host activity is then finished if it is still
     * attached.
     */
    private void openStore() {
        String appPackage = getActivity().getPackageName();
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackage)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
