/*
 * Drives one inbox row: it fills the row's time, badge, device icon and photo from a Contact, and
 * runs a press-to-record, review and send cycle for a voice clip. Touch events move the object
 * through its flags. A press inside the avatar records to recording.3gp in the cache directory
 * while a 20 s ring fills. Release or the recorder's limit stops it, and finishRingAnimation
 * either drops a clip under 600 ms or keeps it, plays it back and arms it. A move while armed
 * uploads the file, syncs contacts and shows a check mark before resetResetting. Views added to
 * the two outside containers are created and removed here.
 */
package com.calmemex.toymail.history;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenor.PullRefreshLayout;
import com.calmemex.chat.R;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.inbox.item.InboxItemAnimationContainer;
import com.calmemex.toymail.model.Contact;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.animation.AnimatorEndListener;

import java.io.File;

/**
 * Binds one inbox row to a contact and runs its voice-message flow. A press inside the avatar in
 * onTouchCancel starts recording. onTouchUp stops it and plays the clip back. While the clip is
 * armed, onTouchMove uploads the cached file.
 */
class InboxItemRecorder implements PullRefreshLayout.TouchListener {

    /**
     * Child views of the row, looked up once in the constructor and reused by updateViews,
     * refreshBadge and the badge helpers.
     */
    private static class ItemViews {
        TextView updatedText;
        TextView badge;
        ImageView avatar;
        ImageView userAvatar;
        ImageView deviceIcon;
    }

    /**
     * updateViews and refreshBadge return early when this is null or invalid, but showBadge and
     * sendRecording read it directly, so it must be set before a recording starts.
     */
    public Contact contact;

    private ConstraintLayout root;
    private ItemViews views;

    /**
     * Non-null only from startRecording until stopRecording or abortRecording releases it; both
     * return at once when it is null.
     */
    private MediaRecorder recorder;
    /**
     * Set by playRecording and released either by stopPlayback or by its own completion listener.
     */
    private MediaPlayer player;
    /**
     * Arc view in the animation container; its keyInboxProgressAnimator tag holds the animator of
     * the current ring phase, which is replaced at each phase so later calls can cancel it.
     */
    private View progressRing;
    private ImageView sendButton;
    private ProgressBar sendProgress;
    private RelativeLayout buttonContainer;

    /**
     * Set only when onTouchCancel began a recording, so onTouchUp stops a recording this object
     * started and no other.
     */
    private boolean touchHeld;
    /**
     * True only between a successful recorder start and the stop or failure paths.
     */
    private boolean recording;
    /**
     * Set together with readyToSend when a kept clip starts playback; startProgressTicker keeps
     * posting only while it is true.
     */
    private boolean playing;
    /**
     * Armed: a kept clip waits in the cache file for a move to send it.
     */
    private boolean readyToSend;
    /**
     * Keeps the unread badge invisible while recording; updateViews and refreshBadge both respect
     * it.
     */
    private boolean hideBadge;
    /**
     * True from markSending until the post-send timer ends or the upload fails, so repeated moves
     * start only one upload.
     */
    private boolean sending;
    /**
     * Checked by onTouchMove and onTouchCancel; any setAnchorHidden(true) call resets it to false.
     */
    private boolean cancelled;
    private InboxItemAnimationContainer animationContainer;
    /**
     * Made visible when a press begins recording and invisible by setAnchorHidden(true).
     */
    private View anchorView;

    /**
     * Discards an active recording. stop() throws a RuntimeException when no valid audio was
     * captured; that exception is swallowed so release still runs. resetSendButton(false) then
     * removes the ring and button at once and disarms. With no recorder, nothing is reset.
     */
    void abortRecording() {
        if (null == recorder) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // ignored
        }
        recorder.release();
        recorder = null;
        recording = false;

        resetSendButton(false);
    }

    /**
     * Armed means a kept clip is waiting to be sent.
     */
    boolean isArmed() {
        return readyToSend;
    }

    boolean isRecording() {
        return recording;
    }

    boolean isPlaying() {
        return playing;
    }

    boolean isSending() {
        return sending;
    }

    // ctors
    InboxItemRecorder(Contact contact, ConstraintLayout root, RelativeLayout buttonContainer, InboxItemAnimationContainer animationContainer, View anchorView) {
        // Child views are resolved once here. The containers may be null; beginPress and
        // showSendButton skip their work when animationContainer is null.
        this.root = root;
        this.views = new ItemViews();
        this.views.updatedText = (TextView) root.findViewById(R.id.inbox_item_updated);
        this.views.updatedText.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        this.views.badge = (TextView) root.findViewById(R.id.inbox_item_badge);
        this.views.badge.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        this.views.avatar = (ImageView) root.findViewById(R.id.inbox_item_avatar);
        this.views.userAvatar = (ImageView) root.findViewById(R.id.inbox_user_avatar);
        this.views.deviceIcon = (ImageView) root.findViewById(R.id.inbox_item_device_icon);
        this.buttonContainer = buttonContainer;
        this.animationContainer = animationContainer;
        this.anchorView = anchorView;

        this.contact = contact;
        updateViews();
    }

    // overrides/implements
    @Override
    public void onTouchDown(MotionEvent event) {
        // While armed, playback stops first. A touch outside the avatar then disarms and fades out
        // the send button, and a touch inside leaves it armed for onTouchMove.
        if (readyToSend) {
            // Playback is stopped first so the player is released whatever the touch decides.
            if (playing) {
                stopPlayback();
            }
            View anchor = views.avatar;
            Rect anchorBounds = new Rect();
            int[] anchorLocation = new int[2];

            // The avatar's local drawing rect is shifted to screen coordinates so it can be
            // compared with the raw touch position. For example, a 120×120 rect drawn at screen
            // (40, 300) becomes 40,300–160,420.
            anchor.getDrawingRect(anchorBounds);
            anchor.getLocationOnScreen(anchorLocation);
            anchorBounds.offset(anchorLocation[0], anchorLocation[1]);

            // A null event counts as outside the avatar, so it disarms.
            if (null != event && anchorBounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                // we're OK - they just touched our button
            } else {
                resetSendButton(true); // they didn't touch our button so they must want to abort
                readyToSend = false;
            }
        } else if (playing) {
            // Playing with no armed clip: cancelRecording stops playback and hides the anchor.
            cancelRecording();
        }
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        // Only a recording started by onTouchCancel is stopped here.
        if (touchHeld) {
            stopRecording();
            touchHeld = false;
        }
    }

    @Override
    public void onTouchMove(MotionEvent event) {
        // Guard flag; setAnchorHidden(true) resets it.
        if (cancelled) return;
        // Move events arrive repeatedly; the sending check keeps a second upload from starting
        // while one is in flight.
        if (!sending && readyToSend) {
            stopPlayback();
            sendRecording();
        }
    }

    private void sendRecording() {
        // Flags are set before the request, so moves that arrive meanwhile are ignored.
        markSending();
        // Uploads the same cache path that startRecording wrote to.
        ToymailApi2.sendMessage(contact.getId(), new File(root.getContext().getCacheDir(), "recording.3gp"), new ToymailApiCallback<Void>() {
            @Override
            public void onApiSuccess(Void response) {
                // trigger a sync
                ToymailApi2.syncContacts(new ToymailApiCallback<Void>() {
                    @Override
                    public void onApiSuccess(Void response) {
                        showSentCheck();
                    }

                    @Override
                    public void onApiFailure(ToymailApiException exception) {
                        showSentCheck();
                    }
                });

            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                // The cached file is kept, and markReadyToSend re-arms the row so the next move
                // retries the upload.
                Toast.makeText(root.getContext(), R.string.sendMessageErrorShort, Toast.LENGTH_SHORT).show();
                markReadyToSend();
            }
        });
    }

    @Override
    public void onTouchCancel(MotionEvent event) {
        // While a clip is armed or uploading, a new recording would write over recording.3gp, so
        // presses are ignored.
        if (cancelled || readyToSend || sending) return;

        View anchor = views.avatar;
        Rect anchorBounds = new Rect();
        int[] anchorLocation = new int[2];

        anchor.getDrawingRect(anchorBounds);
        anchor.getLocationOnScreen(anchorLocation);
        anchorBounds.offset(anchorLocation[0], anchorLocation[1]);

        // Only a press inside the avatar, in screen coordinates, starts recording.
        if (anchorBounds.contains((int) event.getRawX(), (int) event.getRawY())) {
            touchHeld = true;
            beginPress();
            startRecording();
        }
    }

    // public methods
    public void updateViews() {
        if (null == contact) return;
        if (!contact.isValid()) return;

        // set updated
        views.updatedText.setText(contact.isContacted() ? UiHelper.timeAgo(contact.getUpdated()) : "");

        // set device icon
        if (Contact.Type.FRIEND == contact.getType()) {
            views.deviceIcon.setImageDrawable(root.getContext().getResources().getDrawable(R.drawable.device_icon_phone));
        } else {
            Kid kid = contact.getKid();
            if (null != kid && kid.getToys().size() > 0) {
                views.deviceIcon.setImageDrawable(UiHelper.deviceIcon(kid.getToys().get(0).getModel().toLowerCase()));
            } else {
                views.deviceIcon.setImageDrawable(root.getContext().getResources().getDrawable(R.drawable.device_icon_offline));
            }
        }

        // set badge
        views.badge.setText(String.valueOf(contact.getUnread()));
        // The count text is set even when hidden. The badge shows only when unread is above zero
        // and no recording has hidden it.
        views.badge.setVisibility((contact.getUnread() > 0) && !hideBadge ? View.VISIBLE : View.INVISIBLE);

        // set user avatar
        UiHelper.loadProfilePhoto(root.getContext(), contact.getPhoto(), views.userAvatar);
    }

    // private methods
    private void beginPress() {
        // Both containers are needed; without them the anchor is not shown and no bubbles are
        // reset.
        if (null != animationContainer && null != buttonContainer) {
            animationContainer.resetBubbles();
            setAnchorHidden(false);
        }
    }

    /**
     * Calls refreshAnimation now and then every 300 ms while playing stays true. The runnable
     * stops reposting once stopPlayback or playback completion clears the flag. For a 2.5 s clip
     * that gives calls at 0, 300, … 2400 ms.
     */
    private void startProgressTicker() {
        refreshAnimation();
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    refreshAnimation();
                    handler.postDelayed(this, 300);
                }
            }
        };
        handler.postDelayed(runnable, 300);
    }

    /**
     * setAnchorHidden(true) runs after the flag is set and resets cancelled to false.
     */
    private void cancelRecording() {
        stopPlayback();
        cancelled = true;
        setAnchorHidden(true);
    }

    private void stopPlayback() {
        // stop() is called only on a running player; release and nulling always follow, and
        // playing is cleared even when no player exists.
        if (null != player) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        playing = false;
    }

    /**
     * Builds three views: a ring starting as a zero-sweep arc at the top, a send button at alpha 0
     * that finishRingAnimation fades in, and a spinner kept hidden until markSending. Only
     * animationContainer is null-checked; buttonContainer is used directly.
     */
    private void showSendButton() {
        if (null != animationContainer) {
            final ShapeDrawable drawable = new ShapeDrawable(new ArcShape(-90, 0));
            drawable.getPaint().setColor(root.getContext().getResources().getColor(R.color.primary));
            progressRing = new View(root.getContext());
            progressRing.setBackground(drawable);
            // Width and height come from the same dimension, so the ring is square. All three
            // views share the centering rule and bottom margin, so they stay concentric.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(root.getResources().getDimensionPixelOffset(R.dimen.inbox_avatar_recording_animation_size), (int) root.getResources().getDimension(R.dimen.inbox_avatar_recording_animation_size));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.setMargins(0, 0, 0, root.getResources().getDimensionPixelOffset(R.dimen.actionbar_height));
            animationContainer.addView(progressRing, layoutParams);

            sendButton = new ImageView(root.getContext());
            sendButton.setBackground(root.getContext().getResources().getDrawable(R.drawable.circle_primary));
            sendButton.setImageResource(R.drawable.ic_send);
            sendButton.setScaleType(ImageView.ScaleType.CENTER);
            sendButton.setAlpha(0.0f);
            final RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(root.getResources().getDimensionPixelOffset(R.dimen.inbox_send_button_size), (int) root.getResources().getDimension(R.dimen.inbox_send_button_size));
            buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            buttonParams.setMargins(0, 0, 0, root.getResources().getDimensionPixelOffset(R.dimen.actionbar_height));
            buttonContainer.addView(sendButton, buttonParams);

            sendProgress = new ProgressBar(root.getContext());
            sendProgress.setIndeterminate(true);
            final RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(root.getResources().getDimensionPixelOffset(R.dimen.inbox_sending_progress_size), (int) root.getResources().getDimension(R.dimen.inbox_sending_progress_size));
            progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressParams.setMargins(0, 0, 0, root.getResources().getDimensionPixelOffset(R.dimen.actionbar_height));
            buttonContainer.addView(sendProgress, progressParams);
            sendProgress.setVisibility(View.GONE);

            final ValueAnimator progressAnimator = ValueAnimator.ofFloat(0, 1);
            progressAnimator.setInterpolator(new LinearInterpolator());
            // Matches the recorder's setMaxDuration(20000), so a full circle means the recording
            // limit. For example, after 5 s the fraction is 0.25 and the sweep is 90°.
            progressAnimator.setDuration(20000); // recording time in millis
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ShapeDrawable drawable = (ShapeDrawable) progressRing.getBackground();
                    drawable.setShape(new ArcShape(-90, (animation.getAnimatedFraction() * 360)));
                }
            });
            // Stored on the view so finishRingAnimation and resetSendButton can find and cancel
            // the running animator.
            progressRing.setTag(R.id.keyInboxProgressAnimator, progressAnimator);
            progressAnimator.start();
        }
    }

    /**
     * Stops the ring animation
     * @return true if the clip is kept and the send button fades in
     */
    private boolean finishRingAnimation() {
        if (null == animationContainer) return false;
        if (null == progressRing) return false;
        ValueAnimator progressAnimator = (ValueAnimator) progressRing.getTag(R.id.keyInboxProgressAnimator);
        if (null == progressAnimator) return false;

        // A ring animator that is not running also covers the 20 s limit, where it has already
        // finished; the clip is kept and the send button fades in over 150 ms.
        if (!progressAnimator.isRunning()) {
            // didn't even begin to animate...
            progressAnimator = ValueAnimator.ofFloat(0, 1);
            progressAnimator.setDuration(150);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (null != sendButton) {
                        sendButton.setAlpha(animation.getAnimatedFraction());
                    }
                }
            });
            progressRing.setTag(R.id.keyInboxProgressAnimator, progressAnimator);
            progressAnimator.start();
            return true;
        } else {
            final float fraction = progressAnimator.getAnimatedFraction();
            progressAnimator.cancel();
            // fraction × 20000 is the elapsed recording time in ms. For example, 0.02 gives 400
            // ms, so the clip is dropped and the ring shrinks to 0 over 100 ms; 0.05 gives 1000
            // ms, so the clip is kept.
            if (fraction * 20000 < 600) {
                // super short clip
                progressAnimator = ValueAnimator.ofFloat(fraction, 0);
                progressAnimator.setDuration(100);
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ShapeDrawable drawable = (ShapeDrawable) progressRing.getBackground();
                        drawable.setShape(new ArcShape(-90, ((float) animation.getAnimatedValue()) * 360));
                    }
                });
                progressAnimator.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removes the ring and button and disarms; the false result means
                        // stopRecording starts no playback.
                        resetSendButton(false);
                    }
                });
                progressRing.setTag(R.id.keyInboxProgressAnimator, progressAnimator);
                progressAnimator.start();
                return false;
            } else {
                // wait for the ring to complete, then pop in the send button
                progressAnimator = ValueAnimator.ofFloat(fraction, 1);
                progressAnimator.setDuration(150);
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ShapeDrawable drawable = (ShapeDrawable) progressRing.getBackground();
                        drawable.setShape(new ArcShape(-90, ((float) animation.getAnimatedValue()) * 360));
                        if (null != sendButton) {
                            sendButton.setAlpha(animation.getAnimatedFraction());
                        }
                    }
                });
                progressRing.setTag(R.id.keyInboxProgressAnimator, progressAnimator);
                progressAnimator.start();
                return true;
            }
        }
    }

    /**
     * Cancels any ring animator and removes the spinner. With sent true, the ring and button fade
     * out over 300 ms through local copies and are removed at the end, while the fields are
     * cleared at once so a new press can create fresh views. With sent false, they are removed
     * immediately. The badge is then restored, the anchor hidden and the row disarmed; with no
     * ring, only these last steps run.
     */
    private void resetSendButton(boolean sent) {
        if (null != progressRing) {
            ValueAnimator progressAnimator = (ValueAnimator) progressRing.getTag(R.id.keyInboxProgressAnimator);
            if (null != progressAnimator && progressAnimator.isRunning())
                progressAnimator.cancel();
            buttonContainer.removeView(sendProgress);
            sendProgress = null;

            if (sent) {
                // The fields are nulled before the fade, so the listeners must hold their own
                // references.
                final View ring = progressRing;
                final View button = sendButton;
                progressRing = null;
                sendButton = null;
                ValueAnimator fader = ValueAnimator.ofFloat(1, 0);
                fader.setDuration(300);
                fader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        ring.setAlpha(value);
                        button.setAlpha(value);
                    }
                });
                fader.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationContainer.removeView(ring);
                        buttonContainer.removeView(button);
                    }
                });
                fader.start();
            } else {
                progressRing.setVisibility(View.GONE);
                animationContainer.removeView(progressRing);
                progressRing = null;
                buttonContainer.removeView(sendButton);
                sendButton = null;
            }
        }
        showBadge();
        setAnchorHidden(true);
        readyToSend = false;
    }

    /**
     * With sending true and readyToSend false, onTouchMove and onTouchCancel skip the row until
     * the request resolves.
     */
    private void markSending() {
        sending = true;
        readyToSend = false;
        if (null != sendButton) {
            sendButton.setImageResource(R.drawable.ic_sending);
        }
        if (null != sendProgress) {
            sendProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the check mark for 500 ms, using an animator only as a timer, then fades the views
     * out. sending stays true until then, so no new press records during the check.
     */
    private void showSentCheck() {
        if (null != sendButton) {
            sendButton.setImageResource(R.drawable.check_mark_big);
        }
        if (null != sendProgress) {
            sendProgress.setVisibility(View.GONE);
        }

        ValueAnimator timer = ValueAnimator.ofFloat(0, 1);
        timer.setDuration(500);
        timer.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetSendButton(true);
                sending = false;
            }
        });
        timer.start();
    }

    /**
     * Re-arms after a failed upload: it restores the send icon and hides the spinner.
     */
    private void markReadyToSend() {
        sending = false;
        readyToSend = true;
        if (null != sendButton) {
            sendButton.setImageResource(R.drawable.ic_send);
        }
        if (null != sendProgress) {
            sendProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Updates only the badge and relative time, leaving the device icon and photo as they are.
     */
    public void refreshBadge() {
        if (null == contact) return;
        if (!contact.isValid()) return;
        if (contact.getUnread() > 0) {
            views.badge.setVisibility(hideBadge ? View.INVISIBLE : View.VISIBLE);
            views.badge.setText(String.valueOf(contact.getUnread()));
        } else {
            views.badge.setVisibility(View.INVISIBLE);
        }
        views.updatedText.setText(contact.isContacted() ? UiHelper.timeAgo(contact.getUpdated()) : "");
    }

    /**
     * Each tick asks the container for one bubble.
     */
    private void refreshAnimation() {
        if (null != animationContainer) {
            animationContainer.acquireBubble();
        }
    }

    /**
     * MediaPlayer.create returns a prepared player, or null on failure. On failure playing is
     * cleared and the anchor hidden, but readyToSend stays true, so the clip can still be sent. On
     * completion the player is released and the progress ticker stops.
     */
    private void playRecording(File file) {
        player = MediaPlayer.create(root.getContext(), Uri.parse("file://" + file.getAbsolutePath()));
        if (null == player) {
            Toast.makeText(root.getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            playing = false;
            setAnchorHidden(true);
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                player.reset();
                player.release();
                player = null;
            }
        });
        player.start();
    }

    private void startRecording() {
        // 0 is PackageManager.PERMISSION_GRANTED; without it no recorder is created.
        if (ContextCompat.checkSelfPermission(root.getContext(), "android.permission.RECORD_AUDIO") != 0) {
            Toast.makeText(root.getContext(), R.string.noRecordPermision, Toast.LENGTH_SHORT).show();
            setAnchorHidden(true);
            return;
        }
        // The badge stays hidden while recording; showBadge on failure or resetSendButton brings
        // it back.
        hideBadge();
        recording = true;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // A fixed path, so each recording replaces the last; stopRecording and sendRecording read
        // this same file.
        recorder.setOutputFile(root.getContext().getCacheDir().getPath() + "/recording.3gp");
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // At 20 s the info listener calls stopRecording, just as onTouchUp would.
        recorder.setMaxDuration(20000); // 20s
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // Only the max-duration notice stops recording; other info codes are ignored.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording();
                }
            }
        });
        // prepare must come before start, and the ring and button are added only after start
        // succeeds.
        try {
            recorder.prepare();
            recorder.start();
            showSendButton();
        } catch (Exception ioe) {
            Toast.makeText(root.getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            recorder.release();
            recorder = null;
            recording = false;
            showBadge();
            setAnchorHidden(true);
        }
    }

    /**
     * Returns at once when already stopped, so the max-duration callback and onTouchUp can both
     * call it.
     */
    private void stopRecording() {
        // stop() throws a RuntimeException when stopped before valid audio was captured. That clip
        // is discarded: readyToSend is forced false and finishRingAnimation's result is ignored.
        if (null == recorder) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            recorder.release();
            recorder = null;
            recording = false;
            readyToSend = false;
            finishRingAnimation();
            showBadge();
            setAnchorHidden(true);
            return;
        }
        recorder.release();
        recorder = null;
        recording = false;
        // The clip is kept. playing is set before startProgressTicker because the ticker's
        // runnable checks it.
        if (finishRingAnimation()) {
            readyToSend = true;
            playing = true;
            startProgressTicker();
            playRecording(new File(root.getContext().getCacheDir(), "recording.3gp"));
        }
    }

    /**
     * Clears the hide flag but only makes the badge visible; with no unread messages its
     * visibility is left unchanged.
     */
    private void showBadge() {
        hideBadge = false;
        if (contact.getUnread() > 0) {
            views.badge.setVisibility(View.VISIBLE);
        }
    }

    private void hideBadge() {
        hideBadge = true;
        views.badge.setVisibility(View.INVISIBLE);
    }

    /**
     * Hiding the anchor also clears cancelled, so every stop, failure and reset path re-enables
     * touches.
     */
    private void setAnchorHidden(boolean hidden) {
        if (!hidden) {
            anchorView.setVisibility(View.VISIBLE);
        } else {
            anchorView.setVisibility(View.INVISIBLE);
            cancelled = false;
        }
    }
}
