/*
 * Receives a kid row's switch change with the switch, kid, key and new checked state.
 */
package com.calmemex.toymail.cloudapps.listeners;

import android.support.v7.widget.SwitchCompat;

import com.calmemex.toymail.model.Kid;

public interface SwitchListener extends CloudAppListener{
    void onSwitchChanged(SwitchCompat enableSwitch, Kid kid, String volume, boolean isChecked);
}
