/*
 * Passes each checked-state change of a compound button to
 * AppletSuggesterEnableActivity.setImageRecognition, with the button and its new state.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.widget.CompoundButton;

final class SuggesterEnableListener implements CompoundButton.OnCheckedChangeListener {

    private final AppletSuggesterEnableActivity activity;

    private SuggesterEnableListener(AppletSuggesterEnableActivity activity) {
        this.activity = activity;
    }

    public static CompoundButton.OnCheckedChangeListener create(AppletSuggesterEnableActivity activity) {
        return new SuggesterEnableListener(activity);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is the button's new state after the change, not the state before it.
        activity.setImageRecognition(buttonView, isChecked);
    }

}
