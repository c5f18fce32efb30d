/*
 * Kid row callbacks: a selection, and an action carrying its view, kid, adapter position and
 * boolean.
 */
package com.calmemex.toymail.cloudapps.listeners;

import android.view.View;

import com.calmemex.toymail.model.Kid;

public interface KidActionListener extends CloudAppListener{
    void onKidSelected(Kid kid);

    void onKidAction(View view, Kid kid, int position, boolean value);
}
