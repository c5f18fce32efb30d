/*
 * Click listener that forwards each click, with its view, to
 * KidWifiNetworksActivity.onWifiUpdateClick. Instances come only from the static create method,
 * because the constructor is private.
 */
package com.calmemex.toymail.settings;

import android.view.View;

final class WifiNetworkClickListener implements View.OnClickListener {

    private final KidWifiNetworksActivity activity;

    private WifiNetworkClickListener(KidWifiNetworksActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(KidWifiNetworksActivity activity) {
        return new WifiNetworkClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onWifiUpdateClick(view);
    }
}
