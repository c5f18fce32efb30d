/*
 * Handles taps on the sound row's play button. It starts playback, then notifies the
 * SoundActionListener with the holder's current sound type, position and file name, passing -1 as
 * seekTo.
 */
package com.calmemex.toymail.cloudapps.holders;

import android.view.View;

import com.calmemex.toymail.cloudapps.listeners.SoundActionListener;
import com.calmemex.toymail.model.SoundReminder;

import java.io.File;

final class RecordClickForwarder implements View.OnClickListener {
  private final SoundReminderHolder owner;
  private final SoundReminder reminder;
  private final SoundActionListener listener;

  private RecordClickForwarder(SoundReminderHolder owner, SoundReminder reminder,
      SoundActionListener soundActionListener) {
    this.owner = owner;
    this.reminder = reminder;
    this.listener = soundActionListener;
  }

  public static View.OnClickListener create(SoundReminderHolder owner, SoundReminder reminder,
                                       SoundActionListener listener) {
    return new RecordClickForwarder(owner, reminder, listener);
  }

  @Override
  public void onClick(View v) {
    // With no server reminder, it plays the locally recorded cache file named owner.fileName,
    // unless playback is already running. Otherwise it hands the click to the widget's own
    // onClick.
    if (reminder.reminder == null) {
      if (!owner.binding.playButton.isPlaying()) {
        owner.binding.playButton.setFile(
            new File(owner.binding.getRoot().getContext().getCacheDir(), owner.fileName));
        owner.binding.playButton.startPlayback();
      }
    } else {
      owner.binding.playButton.onClick(v);
    }
    // Runs after either branch, even when nothing new started playing.
    listener.onSoundAction(owner.soundType, owner.getAdapterPosition(), owner.fileName, -1);
  }
}
