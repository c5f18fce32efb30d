/*
 * Draws the recording countdown as a clockwise arc from the top, so the ring fills over the
 * animator's duration (five seconds in SoundReminderHolder.startRecording).
 */
package com.calmemex.toymail.cloudapps.holders;

import android.animation.ValueAnimator;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;

final class CountdownProgressListener implements ValueAnimator.AnimatorUpdateListener {
  private final SoundReminderHolder owner;

  private CountdownProgressListener(SoundReminderHolder owner) {
    this.owner = owner;
  }

  public static ValueAnimator.AnimatorUpdateListener create(SoundReminderHolder owner) {
    return new CountdownProgressListener(owner);
  }

  /**
   * Sweep is 360 times the elapsed fraction, so 1.25 s into a 5 s run gives 0.25 and 90 degrees.
   * The background must already be a ShapeDrawable, or the cast fails.
   */
  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    ((ShapeDrawable) owner.binding.recordAnimation.getBackground()).setShape(new ArcShape(
        -90, 360 *animation.getAnimatedFraction()));
  }
}
