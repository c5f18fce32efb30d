package com.calmemex.toymail.cloudapps.listeners;

/**
 * Receives the play and record actions of sound reminder items.
 */

public interface SoundActionListener {
  /**
   * Called when a sound reminder item is touched or clicked.
   * @param soundType type of the sound.
   * @param position sound's position in the list.
   * @param fileName name of the sound file.
   */
  void onSoundAction(String soundType, int position, String fileName, int seekTo);
}
