/*
 * Completes the record ring after a take stops early. It draws a clockwise arc from the top, sized
 * by the animator's float value.
 */
package com.calmemex.toymail.cloudapps.holders;

import android.animation.ValueAnimator;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;

final class RecordProgressListener implements ValueAnimator.AnimatorUpdateListener {
  private final SoundReminderHolder owner;

  private RecordProgressListener(SoundReminderHolder owner) {
    this.owner = owner;
  }

  public static ValueAnimator.AnimatorUpdateListener create(SoundReminderHolder owner) {
    return new RecordProgressListener(owner);
  }

  /**
   * Uses the animated value, not the fraction, because this animator runs from the interrupted
   * fraction to 1. Starting at 0.6, the first frame sweeps 216 degrees, not 0.
   */
  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    ((ShapeDrawable) owner.binding.recordAnimation.getBackground()).setShape(new ArcShape(
        -90,
        360 *((float)animation.getAnimatedValue())));
  }
}
