package com.calmemex.toymail.settings;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.SignedInTest;
import com.calmemex.toymail.history.MessageHistoryActivity;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.calmemex.toymail.UserSteps.follow;
import static com.calmemex.toymail.UserSteps.nextStarted;
import static com.calmemex.toymail.UserSteps.pass;
import static com.calmemex.toymail.UserSteps.returnTo;
import static com.calmemex.toymail.UserSteps.tap;
import static com.calmemex.toymail.UserSteps.waitUntil;
import static com.calmemex.toymail.inbox.InboxScreen.inboxWith;
import static com.calmemex.toymail.inbox.InboxScreen.launchInbox;
import static com.calmemex.toymail.inbox.InboxScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HowToActivityTest extends SignedInTest {

    /** Taps the walkthrough's button until it closes; returns the titles it showed, and the last button text. */
    private static List<String> walkThrough(Activity howTo, int title, int button) {
        List<String> seen = new ArrayList<>();
        while (!howTo.isFinishing()) {
            seen.add(((TextView) howTo.findViewById(title)).getText().toString());
            tap(howTo.findViewById(button));
            if (seen.size() > 10) {
                throw new AssertionError("the walkthrough does not end: " + seen);
            }
        }
        seen.add(((TextView) howTo.findViewById(button)).getText().toString());
        return seen;
    }

    private Activity inbox;

    /** Starts the app; the inbox syncs and, after a moment, opens the first-run walkthrough. */
    private HowToActivity firstInbox() {
        signedInFirstTime("pat");
        inbox = launchInbox();
        inboxWith(inbox, 0);
        assertNull(nextStarted());
        pass(600);
        return follow(inbox, HowToActivity.class);
    }

    @Test
    public void theFirstInboxShowsTheWalkthroughOnce() {
        HowToActivity howTo = firstInbox();

        assertEquals(List.of("Your inbox", "Listen and reply", "Add toys and friends", "Hold to record", "Tap to send",
                "That's it! Have fun with Toymail.", "Done"), walkThrough(howTo, R.id.howMessage, R.id.how_to_done_button));
        assertTrue(AppPreferences.isHelpSeen());

        String since = AppPreferences.getSince();
        returnTo(inbox);
        waitUntil("the inbox synced again", () -> !since.equals(AppPreferences.getSince()));
        pass(600);
        assertNull(nextStarted());
    }

    @Test
    public void skipEndsTheWalkthroughAtAnyStep() {
        HowToActivity howTo = firstInbox();
        tap(howTo.findViewById(R.id.how_to_done_button));

        tap(howTo.findViewById(R.id.how_to_skip_button));

        assertTrue(howTo.isFinishing());
        assertTrue(AppPreferences.isHelpSeen());
    }

    @Test
    public void theFirstHistoryShowsItsHelpOnce() {
        signedInFirstTime("pat");
        AppPreferences.markHelpSeen();
        createKid("Ann");
        inbox = launchInbox();
        ListView list = inboxWith(inbox, 1);
        tap(row(list, "ANN").findViewById(R.id.inbox_item_name));
        MessageHistoryActivity history = follow(inbox, MessageHistoryActivity.class);
        HowToHistoryActivity help = follow(history, HowToHistoryActivity.class);

        assertEquals(List.of("Hold to record", "Tap to send", "That's it! Have fun with Toymail.", "OK"),
                walkThrough(help, R.id.overlayMessage, R.id.overlay_done_button));

        tap(history.findViewById(R.id.nav_back_button));
        assertTrue(history.isFinishing());
        returnTo(inbox);
        tap(row(list, "ANN").findViewById(R.id.inbox_item_name));
        follow(inbox, MessageHistoryActivity.class);
        assertNull(nextStarted());
    }
}
