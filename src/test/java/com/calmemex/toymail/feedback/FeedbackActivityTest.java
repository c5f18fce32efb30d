package com.calmemex.toymail.feedback;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.calmemex.chat.R;
import com.calmemex.toymail.SignedInTest;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.feedback.activity.FeedbackActivity;
import com.calmemex.toymail.model.UserSettings;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.calmemex.toymail.UserSteps.follow;
import static com.calmemex.toymail.UserSteps.nextStarted;
import static com.calmemex.toymail.UserSteps.returnTo;
import static com.calmemex.toymail.UserSteps.toast;
import static com.calmemex.toymail.UserSteps.waitUntil;
import static com.calmemex.toymail.inbox.InboxScreen.inboxWith;
import static com.calmemex.toymail.inbox.InboxScreen.launchInbox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends SignedInTest {

    private Activity inbox;

    /**
     * Pat and Ann exchanged four voice messages each way, so the inbox asks for a rating after its
     * sync; returns the rating screen it opened.
     */
    private FeedbackActivity ratingAfterFourMessagesEachWay() {
        signedIn("pat");
        String ann = createKid("Ann");
        for (int i = 0; i < 4; i++) {
            ApiCall<Void> send = new ApiCall<>();
            ToymailApi2.sendMessage(ann, audio("recording.3gp"), send);
            send.get();
            server.kidSendsMessage(ann, AppPreferences.getUserId(), new byte[]{1});
        }
        inbox = launchInbox();
        inboxWith(inbox, 1);
        waitUntil("the rating screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return follow(inbox, FeedbackActivity.class);
    }

    @Test
    public void aLowRatingAsksForFeedbackAndSendsIt() {
        FeedbackActivity feedback = ratingAfterFourMessagesEachWay();

        ((RatingBar) feedback.findViewById(R.id.rating_bar)).setRating(2);
        waitUntil("the feedback form", () -> feedback.findViewById(R.id.fragment_feedback_et) != null);
        ((EditText) feedback.findViewById(R.id.fragment_feedback_et)).setText("More songs, please");
        feedback.findViewById(R.id.fragment_feedback_btn_send).performClick();

        waitUntil("the screen closed", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.thanks_feedback), toast());
        assertEquals(List.of(AppPreferences.getUserId() + ": More songs, please"), server.feedback());
    }

    @Test
    public void aHighRatingOpensTheStoreAndIsNotAskedAgain() {
        FeedbackActivity rating = ratingAfterFourMessagesEachWay();

        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(5);

        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.calmemex.chat", store.getDataString());
        assertTrue(rating.isFinishing());
        assertTrue(Toymail.realm.where(UserSettings.class).findFirst().isRatingShowingCompleted());
        String since = AppPreferences.getSince();
        returnTo(inbox);
        waitUntil("the inbox synced again", () -> !since.equals(AppPreferences.getSince()));
        assertNull(nextStarted());
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        FeedbackActivity feedback = ratingAfterFourMessagesEachWay();
        ((RatingBar) feedback.findViewById(R.id.rating_bar)).setRating(1);
        waitUntil("the feedback form", () -> feedback.findViewById(R.id.fragment_feedback_et) != null);

        feedback.findViewById(R.id.fragment_feedback_btn_send).performClick();

        assertEquals(feedback.getString(R.string.error_empty_feedback), toast());
        assertFalse(feedback.isFinishing());
        assertTrue(server.feedback().isEmpty());
    }
}
