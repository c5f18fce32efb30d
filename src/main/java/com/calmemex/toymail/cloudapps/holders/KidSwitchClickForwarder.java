package com.calmemex.toymail.cloudapps.holders;

import android.view.View;

import com.calmemex.toymail.cloudapps.listeners.CloudAppListener;
import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.AppletViewUtils;

/**
 * A click listener that forwards the click to the presenter through calling
 * {@link KidActionListener#onKidAction(View, Kid, int, boolean)}.
 */
final class KidSwitchClickForwarder implements View.OnClickListener {
  private final KidSwitchHolder owner;
  private final CloudAppListener listener;
  private final Kid kid;
  private final String text;

  private KidSwitchClickForwarder(
      KidSwitchHolder owner,
      CloudAppListener listener,
      Kid kid,
      String test) {
    this.owner = owner;
    this.listener = listener;
    this.kid = kid;
    // The constructor parameter test holds the key that create passes as text.
    this.text = test;
  }

  public static View.OnClickListener create(
      KidSwitchHolder owner,
        CloudAppListener listener,
      Kid kid,
      String text) {
    return new KidSwitchClickForwarder(owner, listener, kid, text);
  }

  /**
   * Same as KidClickForwarder but owned by KidSwitchHolder; owner.getAdapterPosition() is read when clicked, and
   * the flag comes from hasCloudApp for the bound key.
   */
  @Override
  public void onClick(View v) {
    ((KidActionListener) listener).onKidAction(v, kid, owner.getAdapterPosition(), AppletViewUtils.hasCloudApp(kid, text));
  }
}
