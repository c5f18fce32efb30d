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
final class KidClickForwarder implements View.OnClickListener {
  private final KidCloudAppHolder owner;
  /**
   * Stored as the base type; onClick casts it, so it must implement KidActionListener.
   */
  private final CloudAppListener listener;
  private final Kid kid;
  private final String text;

  private KidClickForwarder(
      KidCloudAppHolder owner,
      CloudAppListener listener,
      Kid kid,
      String text) {
    this.owner = owner;
    this.listener = listener;
    this.kid = kid;
    this.text = text;
  }

  public static View.OnClickListener create(
      KidCloudAppHolder owner,
        CloudAppListener listener,
      Kid kid,
      String text) {
    return new KidClickForwarder(owner, listener, kid, text);
  }

  /**
   * owner.getAdapterPosition() is read at click time, not bind time. The flag is AppletViewUtils.hasCloudApp for
   * the kid and the bound key, evaluated on each click.
   */
  @Override
  public void onClick(View v) {
    ((KidActionListener) listener).onKidAction(v, kid, owner.getAdapterPosition(), AppletViewUtils.hasCloudApp(kid, text));
  }
}
