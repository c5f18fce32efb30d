/*
 * Passes each applet toggle from the applet adapter to the cloud apps activity's
 * onCloudAppletChanged, with the applet and its new enabled state.
 */
package com.calmemex.toymail.cloudapps.activities;

import com.calmemex.toymail.cloudapps.adapters.AppletAdapter;
import com.calmemex.toymail.model.CloudApplet;

final class CloudAppletChangeListener implements AppletAdapter.AppletToggleListener {

    private final CloudAppsActivity activity;

    private CloudAppletChangeListener(CloudAppsActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so instances come only from this factory, which returns them as
     * the adapter's listener interface.
     */
    public static AppletAdapter.AppletToggleListener create(CloudAppsActivity activity) {
        return new CloudAppletChangeListener(activity);
    }

    @Override
    public void onAppletToggled(CloudApplet applet, boolean isEnabled) {
        activity.onCloudAppletChanged(applet, isEnabled);
    }
}
