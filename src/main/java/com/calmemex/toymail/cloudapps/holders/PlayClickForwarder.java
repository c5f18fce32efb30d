package com.calmemex.toymail.cloudapps.holders;

import android.view.View;

import com.calmemex.toymail.cloudapps.listeners.SoundActionListener;

/**
 * A click listener that forwards the click to the presenter through calling
 * {@link SoundActionListener#onSoundAction(String, int, String, int)}
 */

final class PlayClickForwarder implements View.OnClickListener {
  private final SoundReminderHolder owner;
  private final SoundActionListener listener;

  private PlayClickForwarder(SoundReminderHolder owner, SoundActionListener soundActionListener) {
    this.owner = owner;
    this.listener = soundActionListener;
  }

  public static View.OnClickListener create(SoundReminderHolder owner,
      SoundActionListener listener) {
    return new PlayClickForwarder(owner, listener);
  }

  /**
   * Values are read from the owner at click time, so the latest bind's soundType and fileName are
   * sent; seekTo is always -1.
   */
  @Override
  public void onClick(View v) {
    listener.onSoundAction(owner.soundType, owner.getAdapterPosition(), owner.fileName, -1);
  }
}
