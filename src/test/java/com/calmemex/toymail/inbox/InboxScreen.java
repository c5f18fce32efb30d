package com.calmemex.toymail.inbox;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.inbox.item.InboxContactItem;
import com.calmemex.toymail.util.AppPreferences;

import static com.calmemex.toymail.UserSteps.launch;
import static com.calmemex.toymail.UserSteps.waitUntil;

/** What the tests read on the inbox. */
public final class InboxScreen {

    private InboxScreen() {
    }

    /** Starts the app from its launcher and waits until the inbox has synced with the server. */
    public static Activity launchInbox() {
        String since = AppPreferences.getSince();
        Activity inbox = launch();
        waitUntil("the inbox synced", () -> !String.valueOf(since).equals(AppPreferences.getSince()));
        return inbox;
    }

    /** Waits until the inbox shows the given number of contact rows (and the button row); returns its list. */
    public static ListView inboxWith(Activity inbox, int contacts) {
        ListView list = inbox.findViewById(R.id.list);
        waitUntil(contacts + " contacts in the inbox", () -> list.getAdapter().getCount() == contacts + 1 && list.getChildCount() == contacts + 1);
        return list;
    }

    /** The shown row of the contact called name, as the inbox writes it (in capitals). */
    public static InboxContactItem row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof InboxContactItem && name.equals(((TextView) row.findViewById(R.id.inbox_item_name)).getText().toString())) {
                return (InboxContactItem) row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The unread badge on the contact's row as the user sees it: its number, or "" when hidden. */
    public static String badge(ListView list, String name) {
        TextView badge = row(list, name).findViewById(R.id.inbox_item_badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }
}
