package com.calmemex.toymail.settings;

import android.support.v7.widget.SwitchCompat;

import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SwitchSettingsTest extends AppTest {

    @Test
    public void autoSendSwitchIsKept() {
        ToymailActivity home = inbox("pat");
        AutoSendMessageSettingsActivity screen = fromSettings(home, R.id.settings_item_message_autosend);
        SwitchCompat autoSend = screen.findViewById(R.id.send_automatically_switch);
        assertTrue(autoSend.isChecked());
        autoSend.performClick();
        assertFalse(AppPreferences.isSendMessageAutomatically());

        screen = fromSettings(home, R.id.settings_item_message_autosend);
        assertFalse(((SwitchCompat) screen.findViewById(R.id.send_automatically_switch)).isChecked());
    }

    @Test
    public void suggestionsSwitchIsKeptAndToldToThePushService() {
        NotificationsSettingsActivity notifications = fromSettings(inbox("pat"), R.id.settings_item_setup_toy_notification);
        notifications.findViewById(R.id.button_suggestions).performClick();
        SuggestionsSettingsActivity screen = next(notifications);
        SwitchCompat suggestions = screen.findViewById(R.id.suggestions_switch);
        assertTrue(suggestions.isChecked());
        suggestions.performClick();

        assertFalse(AppPreferences.isSuggestionsEnabled());
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CleverTap");
        assertEquals("profile push {MSG-push=false}", logs.get(logs.size() - 1).msg);
        notifications.findViewById(R.id.button_suggestions).performClick();
        assertFalse(((SwitchCompat) next(notifications).findViewById(R.id.suggestions_switch)).isChecked());
    }
}
