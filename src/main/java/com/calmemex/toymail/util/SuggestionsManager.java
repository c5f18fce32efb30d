package com.calmemex.toymail.util;

import android.content.Context;

/**
 * Turns the suggestion pushes on or off with the analytics service that sends them.
 */
public class SuggestionsManager {

    private final Context context;

    private SuggestionsManager(Context context) {
        this.context = context;
    }

    public static SuggestionsManager getInstance(Context context) {
        return new SuggestionsManager(context);
    }

    public void setEnabled(boolean enabled) {
        AnalyticsTracker.getInstance(context).setPushEnabled(enabled);
    }
}
