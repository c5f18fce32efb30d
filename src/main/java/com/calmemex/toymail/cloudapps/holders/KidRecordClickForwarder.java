/*
 * Handles clicks on the kid row's enable switch. It forwards the kid, the holder's adapter
 * position and the switch's checked state to KidActionListener.onKidAction.
 */
package com.calmemex.toymail.cloudapps.holders;

import android.view.View;

import com.calmemex.toymail.cloudapps.listeners.CloudAppListener;
import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.model.Kid;

final class KidRecordClickForwarder implements View.OnClickListener {
    private final KidCloudAppHolder owner;
    private final CloudAppListener listener;
    private final Kid kid;

    private KidRecordClickForwarder(
            KidCloudAppHolder owner,
            CloudAppListener listener,
            Kid kid) {
        this.owner = owner;
        this.listener = listener;
        this.kid = kid;
    }

    public static View.OnClickListener create(
            KidCloudAppHolder owner,
            CloudAppListener listener,
            Kid kid) {
        return new KidRecordClickForwarder(owner, listener, kid);
    }

    /**
     * Position and checked state are read when clicked, not when bound. Position is -1
     * (RecyclerView.NO_POSITION) if the holder is no longer bound to an item.
     */
    @Override
    public void onClick(View v) {
        ((KidActionListener) listener).onKidAction(v, kid, owner.getAdapterPosition(), owner.binding.enableSwitch.isChecked());
    }
}
