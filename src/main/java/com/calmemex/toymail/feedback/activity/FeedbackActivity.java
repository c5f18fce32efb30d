/*
 * Hosts the feedback flow: it inflates a layout with a container view and puts a rating fragment
 * in it, which may later replace itself there with a feedback form.
 */
package com.calmemex.toymail.feedback.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calmemex.chat.R;
import com.calmemex.toymail.feedback.prompt.RatingFragment;

public class FeedbackActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getFragmentManager().beginTransaction().replace(R.id.container, new RatingFragment(), "ratingFragment").commit();
    }
}
