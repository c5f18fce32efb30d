/*
 * Runs a sound reminder row with hold-to-record and playback. Touches on the root, play and record
 * buttons all pass through onTouch. That method notifies the listener on press and stops any
 * recording on release. It feeds the gesture detector only when the row uses the default custom
 * file. A long press that begins and stays on the record button starts a MediaRecorder take of at
 * most five seconds in the cache directory, shown by a countdown ring. Stopping the take finishes
 * the ring and plays the take back. fileName, soundType and binding are package-visible for the
 * click forwarders and progress listeners.
 */
package com.calmemex.toymail.cloudapps.holders;

import android.Manifest.permission;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calmemex.chat.R;
import com.calmemex.toymail.cloudapps.listeners.SoundActionListener;
import com.calmemex.toymail.databinding.ItemSoundRecordReminder;
import com.calmemex.toymail.model.SoundReminder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.AudioPlayerWidget;

import java.io.File;

public class SoundReminderHolder extends RecyclerView.ViewHolder
    implements View.OnTouchListener, AudioPlayerWidget.PlaybackListener {
  /**
   * Set in onDown when the press lands on the record button. onLongPress requires it before
   * recording.
   */
  private boolean pressedInside;
  /**
   * True only between a successful recorder start and the next stop. It blocks a second start and
   * makes stopRecording a no-op otherwise.
   */
  private boolean recording;

  /**
   * Non-null only while a take is active. Every stop and failure path releases it and sets it to
   * null.
   */
  private MediaRecorder recorder;
  /**
   * Cache file name. "custom_sound.3gp" marks the locally recorded take, and any other name comes
   * from the server reminder.
   */
  String fileName = "";
  private GestureDetector gestureDetector;
  ItemSoundRecordReminder binding;
  private SoundActionListener listener;
  /**
   * Drives the record ring. When a take stops early, it is replaced by a 150 ms completion
   * animator.
   */
  private ValueAnimator animator;
  String soundType;

  public SoundReminderHolder(ItemSoundRecordReminder binding) {
    super(binding.getRoot());
    this.binding = binding;
    // Created once per holder and reused across binds. RecordGestureListener reads this holder's
    // binding.
    gestureDetector = new GestureDetector(binding.getRoot().getContext(), new RecordGestureListener());
  }
  
  public void bind(SoundReminder soundReminder, SoundActionListener listener, boolean showIndicator) {
    // Reset on every bind, so a recycled holder never keeps the previous row's server file name.
    fileName = "custom_sound.3gp";
    soundType = soundReminder.reminderSound;
    this.listener = listener;
    // A server reminder overrides the defaults. Its file name is used, falling back to the custom
    // file when null, and its type replaces reminderSound.
    if (soundReminder.reminder != null) {
      fileName = (soundReminder.reminder.getFilename() != null)
          ? soundReminder.reminder.getFilename()
          : "custom_sound.3gp";
    }
    if (soundReminder.reminder != null) {
      soundType = soundReminder.reminder.getType();
    }

    binding.setShowIndicator(showIndicator);
    // This holder is the touch listener for all three views, so any press reaches onTouch. Because
    // onTouch returns false, the click forwarders still fire.
    binding.root.setOnTouchListener(this);
    binding.playButton.setOnTouchListener(this);
    binding.recordButton.setOnTouchListener(this);
    binding.playButton.setListener(this);
    // Record-button taps only notify the listener. Play-button taps go to RecordClickForwarder,
    // which also starts playback.
    binding.recordButton.setOnClickListener(PlayClickForwarder.create(this, listener));
    binding.playButton.setOnClickListener(RecordClickForwarder.create(this, soundReminder, listener));
    // A non-empty link makes the play button visible and gives it that URL. No branch in this
    // method hides it.
    if (soundReminder.reminder != null
        && soundReminder.reminder.getLink() != null
        && !soundReminder.reminder.getLink().isEmpty()) {
      binding.playButton.setVisibility(View.VISIBLE);
      binding.playButton.setUrl(soundReminder.reminder.getLink());
    }
    /* if there's no audio on the server then delete the cached audio */
    if (binding.playButton.getVisibility() == View.GONE) {
      File file = new File(binding.getRoot().getContext().getCacheDir(), fileName);
      if (file.exists()) {
        file.delete();
      }
    }
    binding.executePendingBindings();
  }

  public void stopPlayback() {
    if (binding.playButton.isPlaying()) {
      binding.playButton.stopPlayback();
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Stops ancestors such as the RecyclerView from taking over the gesture while the finger
        // is held, so a long press can complete.
        binding.root.requestDisallowInterceptTouchEvent(true);
        // The listener hears about a press only while the indicator is not visible.
        if (binding.indicator.getVisibility() != View.VISIBLE) {
              listener.onSoundAction(soundType, getAdapterPosition(), fileName, -1);
        }
        break;
      case MotionEvent.ACTION_UP:
        binding.root.requestDisallowInterceptTouchEvent(false);
        // Lifting the finger ends any active take, which then plays back.
        stopRecording();
        break;
    }
    // Long-press recording is only possible on rows using the default custom file name.
    if (UiHelper.equalsNullSafe(fileName, "custom_sound.3gp")) {
      gestureDetector.onTouchEvent(event);
    }
    return false;
  }

  @Override
  public void onPlaybackFinished(int reason) {
    // Only this reason hides the play button and deletes its file. Any other reason leaves both in
    // place.
    if (reason == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
      binding.playButton.setVisibility(View.GONE);
      File file = binding.playButton.getFile();
      if (file.exists()) {
        file.delete();
      }
    }
  }

  private void stopRecording() {
    // Requires both an active flag and a live recorder, so repeated ACTION_UP events do nothing.
    if (recording && recorder != null) {
      binding.playButton.setVisibility(View.VISIBLE);
      // On failure, this path resets state the same way as success. It also cancels the ring and
      // hides the play button, since no usable file exists.
      try {
        recorder.stop();
      } catch (RuntimeException ignored) {
        // Almost nothing was captured: the take is discarded.
        ignored.printStackTrace();
        recorder.release();
        recorder = null;
        recording = false;
        animator.cancel();
        binding.recordAnimation.setVisibility(View.GONE);
        binding.playButton.setVisibility(View.GONE);
        return;
      }
      recorder.release();
      recorder = null;
      recording = false;
      // A take released before the limit leaves the countdown running. For example, release at 2 s
      // gives fraction 0.4, so the ring is animated from 144 to 360 degrees over 150 ms.
      if (animator.isRunning()) {
        float animatedFraction = animator.getAnimatedFraction();
        animator.cancel();
        animator = ValueAnimator.ofFloat(animatedFraction, 1);
        animator.setDuration(150);
        animator.addUpdateListener(RecordProgressListener.create(this));
        animator.start();
      }
      binding.recordAnimation.setVisibility(View.GONE);
      // Plays the same cache path that was passed to setOutputFile in startRecording.
      binding.playButton.setFile(new File(binding.getRoot().getContext().getCacheDir(), fileName));
      binding.playButton.startPlayback();
    }
  }

  private void startRecording() {
    // Does nothing while already recording or while the play button is playing.
    if (!recording && (binding.playButton == null || !binding.playButton.isPlaying())) {
      // Only checks the permission. If it is missing, a toast is shown and nothing is recorded.
      if (ContextCompat.checkSelfPermission(binding.getRoot().getContext(), permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(
               binding.getRoot().getContext(), binding.getRoot().getResources().getString(R.string.noRecordPermision),
            Toast.LENGTH_SHORT).show();
      } else {
        // Permission has already been granted
        binding.playButton.setVisibility(View.GONE);
        // Set before prepare, so the catch block below can clear it if startup fails.
        recording = true;

        recorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then output format, then file and encoder,
        // with prepare last.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(binding.getRoot().getContext().getCacheDir().getPath() + "/" + fileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // The same 5000 ms caps the recorder and times the ring, so the ring fills just as the
        // limit is reached.
        final int MAX_LEN = 5 * 1000;
        recorder.setMaxDuration(MAX_LEN);
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
          @Override
          public void onInfo(MediaRecorder mr, int what, int extra) {
            if (what ==  MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
              // Reaching the limit stops the take and plays it back, just as a release would.
              stopRecording();
              binding.recordAnimation.setVisibility(View.GONE);
            }
          }
        });
        // If prepare or start fails, the recorder is released, recording is cleared, a toast is
        // shown and the exception is logged.
        try {
          recorder.prepare();
          recorder.start();
          // A start angle of -90 is the top of the circle, and the sweep starts at 0. The progress
          // listeners replace this shape on each frame.
          ShapeDrawable recordProgress = new ShapeDrawable(new ArcShape(-90, 0));
          binding.recordAnimation.setVisibility(View.VISIBLE);
          recordProgress.getPaint().setColor(ContextCompat.getColor(binding.getRoot().getContext(), R.color.black));
          binding.recordAnimation.setBackground(recordProgress);
          animator = ValueAnimator.ofFloat(0, 1);
          animator.setInterpolator(new LinearInterpolator());
          animator.setDuration(MAX_LEN);
          animator.addUpdateListener(CountdownProgressListener.create(this));
          // Also stored as a tag on the ring view under keyInboxProgressAnimator.
          binding.recordAnimation.setTag(R.id.keyInboxProgressAnimator, animator);
          animator.start();
        } catch (Exception e) {
          Toast.makeText(
              binding.getRoot().getContext(),
              binding.getRoot().getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
          Crashlytics.logException(e);
          recorder.release();
          recorder = null;
          recording = false;
        }
      }
    }
  }

  /**
   * Decides long-press recording: onDown notes whether the press started on the record button, and
   * onLongPress needs that and the current point to still be inside it.
   */
  private class RecordGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override public boolean onDown(MotionEvent e) {
      // The local drawing rect is offset by the button's screen position so it can be compared
      // with raw screen coordinates.
      Rect bounds = new Rect();
      int location[] = new int[2];
      binding.recordButton.getDrawingRect(bounds);
      binding.recordButton.getLocationOnScreen(location);
      bounds.offset(location[0], location[1]);
      if (bounds.contains((int) e.getRawX(), (int) e.getRawY())) {
        pressedInside = true;
      }
      return true;
    }

    @Override public boolean onSingleTapUp(MotionEvent e) {
      return true;
    }

    @Override public void onLongPress(MotionEvent e) {
      // Check that the press is still inside the view before start
      if (pressedInside) {
        Rect bounds = new Rect();
        int location[] = new int[2];
        binding.recordButton.getDrawingRect(bounds);
        binding.recordButton.getLocationOnScreen(location);
        bounds.offset(location[0], location[1]);
        if (bounds.contains((int) e.getRawX(), (int) e.getRawY())) {
          startRecording();
        }
      }
    }
  }
}
