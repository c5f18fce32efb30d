package com.calmemex.toymail.cloudapps.activities;

import android.support.v7.widget.SwitchCompat;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppletSuggesterEnableActivityTest extends CloudAppsTest {

    @Test
    public void suggestionsAreSwitchedOnAndOff() {
        subscribe();
        AppletSuggesterEnableActivity suggester = openApplet(openCloudApps(),
                R.string.suggester_applet_toolbar_title, AppletSuggesterEnableActivity.class);
        SwitchCompat suggestions = suggester.findViewById(R.id.suggestions_switch);
        assertEquals(AppPreferences.isSuggestionsEnabled(), suggestions.isChecked());
        boolean was = suggestions.isChecked();

        suggestions.performClick();
        assertEquals(!was, AppPreferences.isSuggestionsEnabled());
        assertEquals("profile push {MSG-push=" + !was + "}", lastLog("MSG-push"));
        suggestions.performClick();
        assertEquals(was, AppPreferences.isSuggestionsEnabled());
    }

    /** The latest log line about key: the analytics service's push profile. */
    private static String lastLog(String key) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(key)) {
                last = item.msg;
            }
        }
        return last;
    }
}
