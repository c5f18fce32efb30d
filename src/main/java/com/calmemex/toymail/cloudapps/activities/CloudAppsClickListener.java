/*
 * Passes every click on a view that uses this listener to the cloud apps activity's
 * onAppLetClicked, with the clicked view.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.view.View;

final class CloudAppsClickListener implements View.OnClickListener {

    private final CloudAppsActivity activity;

    private CloudAppsClickListener(CloudAppsActivity activity) {
        this.activity = activity;
    }

    /**
     * This is the only way to build one, because the constructor is private.
     */
    public static View.OnClickListener create(CloudAppsActivity activity) {
        return new CloudAppsClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onAppLetClicked(v);
    }
}
