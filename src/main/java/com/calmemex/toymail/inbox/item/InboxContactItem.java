/*
 * Runs one inbox row for a contact. It fills in the name, last-update time, device icon, unread
 * badge and avatar, and turns the pull layout's touch callbacks into recording, playing,
 * downloading and sending voice clips. A touch cancel on the avatar starts recording to
 * recording.3gp in the cache directory, and the following touch up stops it. A clip of at least
 * 500 ms is played back and arms a send, which the next onTouchMove uploads. Otherwise an
 * onTouchMove on the avatar plays unread messages oldest first, downloading each one that is not
 * cached and marking it read, or opens the history when nothing is unread. Boolean flags shared by
 * these paths track the row's phase, and a container found beside scroller2 in the parent is
 * claimed per row to host bubbles, rings, the spinner and the send button.
 */
package com.calmemex.toymail.inbox.item;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenor.PullItemLayout;
import com.lornenor.PullRefreshLayout;
import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.history.MessageHistoryActivity;
import com.calmemex.toymail.model.Contact;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Message;
import com.calmemex.toymail.util.AnalyticsTracker;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.animation.AnimatorEndListener;
import com.calmemex.toymail.util.download.FileDownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class InboxContactItem extends LinkedDimView implements PullItemLayout.OnRefreshListener, PullRefreshLayout.TouchListener {
    /**
     * Child views looked up by bind; a fresh holder is made on every bind call.
     */
    private static class InboxItemViews {
        TextView nameView;
        ImageView avatarView;
        ImageView deviceIconView;
        TextView updatedView;
        TextView badgeView;
    }

    /**
     * Set by bind; refreshContent and refreshBadge do nothing while it is null or not valid.
     */
    public Contact contact;
    private MediaRecorder recorder;
    /**
     * True from just before the recorder is prepared until it is stopped, cancelled or fails to
     * prepare.
     */
    private boolean recording;
    /**
     * Set while recording, so refreshContent keeps the badge hidden even when there are unread
     * messages.
     */
    private boolean badgeSuppressed;
    private boolean playing;
    private boolean downloading;
    /**
     * While true, onTouchMove and onTouchCancel ignore the gesture; onTouchDown resets it unless a
     * clip is armed.
     */
    private boolean busy;
    /**
     * A kept recording is waiting, with the send view shown, for the move that uploads it.
     */
    private boolean sendReady;
    /**
     * An upload is in flight; gestures are ignored until showSent's delay ends or showSendFailed
     * re-arms.
     */
    private boolean sending;
    /**
     * Marks a recording started from onTouchCancel, so the matching onTouchUp stops it.
     */
    private boolean stopPending;
    /**
     * Bumped by each startPulse; a pulse loop keeps ticking only while its captured value is still
     * current.
     */
    private int pulseGeneration;
    private MediaPlayer player;
    private InboxItemAnimationContainer animationContainer;
    private RelativeLayout animationOverlay;
    private View progressRing;
    private View downloadSpinner;
    /**
     * Id of the message being played, or the literal "recording" for local playback, which
     * playFile's completion uses to skip marking anything read.
     */
    private String lastMessageId;
    private InboxItemViews views;
    private FileDownloadTask messageDownloader;
    private ImageView sendButton;
    private ProgressBar sendProgress;
    private Activity activity;

    public InboxContactItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each constructor registers the row as its own refresh listener with the pull layout.
        setOnRefreshListener(this);
    }

    public InboxContactItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(this);
    }

    public InboxContactItem(Context context) {
        super(context);
        setOnRefreshListener(this);
    }

    /**
     * Must run before any touch callback, since those read views.avatarView and, for the history
     * screen, activity.
     */
    public void bind(Contact contact, Activity activity) {
        views = new InboxItemViews();

        views.nameView = (TextView)findViewById(R.id.inbox_item_name);
        views.nameView.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        views.updatedView = (TextView)findViewById(R.id.inbox_item_updated);
        views.updatedView.setTypeface(FontsHolder.Fonts.getRegularTypeface());

        views.badgeView = (TextView)findViewById(R.id.inbox_item_badge);
        views.badgeView.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        views.avatarView = (ImageView)findViewById(R.id.inbox_item_avatar);
        views.deviceIconView = (ImageView)findViewById(R.id.inbox_item_device_icon);

        this.contact = contact;
        this.activity = activity;
        // Passes the row itself as the layout argument, which refreshContent does not read.
        refreshContent(this);
    }

    @Override
    public void onTouchDown(MotionEvent m) {
        // While a clip is armed, a touch on the avatar only stops the preview playback and keeps
        // the clip. A touch anywhere else fades the send view out, disarms the clip and marks the
        // row busy.
        if (sendReady) {
            if (playing) {
                stopPlayback();
            }

            // The drawing rect is in the avatar's own coordinates, so it is shifted by the
            // avatar's screen position to compare with raw event coordinates. For example, a
            // 100×100 avatar at screen (40, 300) gives (40, 300, 140, 400), and a raw touch at
            // (90, 350) is inside.
            View button = views.avatarView;
            Rect buttonBounds = new Rect();
            int[] buttonLocation = new int[2];
            button.getDrawingRect(buttonBounds);
            button.getLocationOnScreen(buttonLocation);
            buttonBounds.offset(buttonLocation[0], buttonLocation[1]);
            // A null event counts as outside the avatar, which is how finishTouch(null) disarms a
            // clip.
            if (m != null && buttonBounds.contains((int)m.getRawX(), (int)m.getRawY())) {
                return;
            }

            clearSendAnimation(true);
            sendReady = false;

            // Busy makes the rest of this gesture neither send nor start a recording.
            busy = true;
            return;
        }
        // A touch during playback ends it and restores the dim; a touch during a download cancels
        // it.
        if (playing) {
            endPlayback();
            return;
        }
        else if (downloading) {
            abortDownload();
            return;
        }

        // With no phase running, the gesture is blocked only when dimOverride is below 1. This is
        // the usual place where busy goes back to false.
        busy = dimOverride < 1;
    }

    @Override
    public void onTouchUp(MotionEvent m) {
        // if the long press to record just finished
        if (stopPending) {
            stopRecording();
            stopPending = false;
        }
    }

    @Override
    public void onTouchMove(MotionEvent m) {
        // A busy row or an upload in flight ignores the move.
        if (busy || sending) return;

        // An armed clip is uploaded on any move. showSending clears sendReady and sets sending
        // first, so later moves hit the guard above until the callback runs.
        if (sendReady) {
            showSending();

            // send new message
            ToymailApi2.sendMessage(contact.getId(), new File(getContext().getCacheDir(), "recording.3gp"), new ToymailApiCallback<Void>() {
                @Override
                public void onApiSuccess(Void result) {
                    showSent();
                }

                @Override
                public void onApiFailure(ToymailApiException e) {
                    Toast.makeText(getContext(), R.string.sendMessageErrorShort, Toast.LENGTH_SHORT).show();
                    // showSendFailed re-arms the clip, so the next move retries the same recording
                    // file.
                    showSendFailed();
                }
            });

            return;
        }

        View button = views.avatarView;
        Rect buttonBounds = new Rect();
        int[] buttonLocation = new int[2];
        button.getDrawingRect(buttonBounds);
        button.getLocationOnScreen(buttonLocation);
        buttonBounds.offset(buttonLocation[0], buttonLocation[1]);
        // The move only acts when its raw position lies inside the avatar's screen bounds.
        if (buttonBounds.contains((int)m.getRawX(), (int)m.getRawY())) {
            // play the unread messages, oldest first; with nothing unread, switch to the history view
            if (contact != null && contact.isValid()) {
                if (contact.getUnread() > 0) {
                    playOldestUnread();
                    return;
                }
                // Opening the history relies on the activity passed to bind and hands over the
                // contact id as an extra.
                Intent historyIntent = new Intent(activity, MessageHistoryActivity.class);
                historyIntent.putExtra("param_history_contact_id", contact.getId());
                activity.startActivity(historyIntent);
            }
        }
    }

    @Override
    public void onTouchCancel(MotionEvent m) {
        // Recording only starts when no other phase holds the row.
        if (busy || sendReady || sending) return;

        View button = views.avatarView;
        Rect buttonBounds = new Rect();
        int[] buttonLocation = new int[2];
        button.getDrawingRect(buttonBounds);
        button.getLocationOnScreen(buttonLocation);
        buttonBounds.offset(buttonLocation[0], buttonLocation[1]);
        if (buttonBounds.contains((int)m.getRawX(), (int)m.getRawY())) {
            // Set even if startRecording then fails; stopRecording returns early in that case
            // because recorder stays null.
            stopPending = true;
            // The container is attached first because showRecordingAnimation returns without a
            // ring when it is missing. finishRecordingAnimation would then return false, and the
            // clip would be neither played nor armed.
            attachAnimationViews();
            // start recording audio
            startRecording();
        }
    }

    /**
     * Leaves the previous text in place when the contact is null, invalid or nameless. The update
     * time stays blank until the contact has been contacted.
     */
    public void refreshContent(PullItemLayout layout) {
        if (contact == null || !contact.isValid() || contact.getName() == null) {
            return;
        }

        views.nameView.setText(contact.getName().toUpperCase());
        views.updatedView.setText(contact.isContacted() ? UiHelper.timeAgo(contact.getUpdated()) : "");

        if (contact.getType() == Contact.Type.FRIEND) {
            views.deviceIconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.device_icon_phone));
        } else {
            // Non-friend contacts take their icon from the first toy's model, lower-cased; with no
            // kid or no toys the offline icon is used.
            Kid kid = contact.getKid();
            if (kid != null && kid.getToys().size() > 0) {
                String model = kid.getToys().get(0).getModel().toLowerCase();
                views.deviceIconView.setImageDrawable(UiHelper.deviceIcon(model));
            } else {
                views.deviceIconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.device_icon_offline));
            }
        }

        views.badgeView.setText(String.valueOf(contact.getUnread()));
        // INVISIBLE rather than GONE keeps the badge's space in the layout; recording suppresses
        // it through badgeSuppressed.
        views.badgeView.setVisibility(contact.getUnread() > 0 && !badgeSuppressed ? View.VISIBLE : View.INVISIBLE);

        int avatarSize = getContext().getResources().getDimensionPixelOffset(R.dimen.inbox_avatar_image_size);
        UiHelper.loadAvatar(getContext(), contact.getPhoto(), avatarSize, views.avatarView);
    }

    /**
     * Cancels any earlier download first, so only one task is stored in messageDownloader. The
     * cached file is named by the link's last path segment; a link ending in /m1.3gp maps to
     * cacheDir/m1.3gp.
     */
    private void playOldestUnread() {
        if (messageDownloader != null && !messageDownloader.isCancelled()) messageDownloader.cancel(true);

        Message oldest = contact.getOldestUnreadMessage();
        // With nothing unread, it returns with all flags untouched.
        if (oldest == null) return;
        lastMessageId = oldest.getId();

        final File messageFile = new File(getContext().getCacheDir(), UiHelper.lastPathSegment(oldest.getLink()));
        if (messageFile.exists()) {
            downloading = false;
            playing = true;

            attachAnimationViews();
            startPulse();
            playFile(messageFile);
        } else {
            downloading = true;
            playing = false;

            attachAnimationViews();
            showDownloadSpinner();

            // A null filename, or a name with no file in the cache directory, counts as a failed
            // download. Success plays the file and records an analytics event for an unread
            // message.
            messageDownloader = new FileDownloadTask(getContext(), new FileDownloadTask.DownloadListener() {
                @Override
                public void onDownloaded(String filename) {
                    if (filename == null) {
                        abortDownload();
                        // abortDownload sets busy, and clearing it right after leaves the row open
                        // to the next gesture.
                        busy = false;
                    } else {
                        final File file = new File(getContext().getCacheDir(), filename);
                        if (file.exists()) {
                            downloading = false;
                            playing = true;

                            removeDownloadSpinner();
                            startPulse();
                            playFile(file);

                            HashMap<String, Object> params = new HashMap<>();
                            params.put("message id", lastMessageId);
                            params.put("unread", true);
                            AnalyticsTracker.getInstance(Toymail.appContext).trackEvent("App Played Message", params);
                        } else {
                            abortDownload();
                            busy = false;
                        }
                    }
                }
            });
            messageDownloader.execute(oldest.getLink());
        }
    }

    /**
     * Dims the row on every call, then claims the shared container unless this row already owns
     * it.
     */
    private void attachAnimationViews() {
        applyDim(0.1f);

        // don't attach to the item again
        if (animationContainer != null && animationContainer.isCurrentItem(this)) {
            return;
        }

        // The container and overlay are siblings of scroller2 inside its parent. Both are placed
        // at baseY plus the scroll distance minus the bubble-center offset, the same formula
        // updatePosition uses while scrolling.
        animationContainer = (InboxItemAnimationContainer)((ViewGroup)scroller2.getParent()).findViewById(R.id.inbox_item_animation_container);
        animationOverlay = (RelativeLayout)((ViewGroup)scroller2.getParent()).findViewById(R.id.inbox_item_animation_overlay);
        // If no container is found, the later show methods return early and nothing is drawn.
        if (animationContainer != null) {
            animationContainer.resetBubbles();
            animationContainer.setY(baseY + scroller2.getScrollDistance() - getResources().getDimension(R.dimen.inbox_bubble_center));
            animationOverlay.setY(baseY + scroller2.getScrollDistance() - getResources().getDimension(R.dimen.inbox_bubble_center));
            // Claiming the container resets its bubbles; per deactivate's comment, another row
            // taking it over is deactivated.
            animationContainer.setContactItem(this);
        }
    }

    /**
     * Adds one bubble now, then one every 300 ms until a tick finds playing false. Each call
     * starts its own loop and ends any earlier one.
     */
    private void startPulse() {
        refreshAnimationContainer();

        // Capturing the new value makes a loop from an earlier call stop on its next tick, so
        // back-to-back playbacks don't double the bubble rate.
        final int generation = ++pulseGeneration;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playing && generation == pulseGeneration) {
                    refreshAnimationContainer();
                    handler.postDelayed(this, 300);
                }
            }
        }, 300);
    }

    /**
     * User-ended playback: besides releasing the player, it marks the row busy for the rest of the
     * gesture and restores full dim.
     */
    private void endPlayback() {
        stopPlayback();

        busy = true;
        applyDim(1);
    }

    private void stopPlayback() {
        if (player != null) {
            // stop is only called on a playing player; release runs in either case.
            if (player.isPlaying()) player.stop();
            player.release();
            player = null;
        }
        playing = false;
    }

    /**
     * Draws a 270° arc that turns once per second, repeating until removeDownloadSpinner cancels
     * it. The animator is kept in the view's tag so it can be found and cancelled later.
     */
    private void showDownloadSpinner() {
        if (animationContainer == null) return;

        ShapeDrawable ring = new ShapeDrawable(new ArcShape(-45, 270));
        Paint paint = ring.getPaint();
        paint.setColor(getResources().getColor(R.color.primary_darker));

        downloadSpinner = new View(getContext());
        downloadSpinner.setBackground(ring);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.inbox_avatar_download_animation_size), (int)getResources().getDimension(R.dimen.inbox_avatar_download_animation_size));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.actionbar_height));
        animationContainer.addView(downloadSpinner, layoutParams);
        downloadSpinner.setAlpha(0);

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float newValue = animation.getAnimatedFraction();
                downloadSpinner.setRotation(360 * newValue);
                // Alpha only rises, so it fades in during the first second and stays at 1 when the
                // fraction restarts from 0 on each repeat.
                if (downloadSpinner.getAlpha() < newValue) {  // only fade in once
                    downloadSpinner.setAlpha(newValue);
                }
            }
        });
        downloadSpinner.setTag(R.id.keyInboxBubbleAnimator, animator);
        animator.start();
    }

    /**
     * Shared by a user cancel and a failed download: removes the spinner, blocks the rest of the
     * gesture and restores the dim.
     */
    private void abortDownload() {
        removeDownloadSpinner();
        busy = true;
        applyDim(1);
    }

    /**
     * Expects the spinner made by showDownloadSpinner; deactivate checks downloadSpinner before
     * calling.
     */
    private void removeDownloadSpinner() {
        if (messageDownloader != null && !messageDownloader.isCancelled()) messageDownloader.cancel(true);
        downloading = false;

        ValueAnimator animator = (ValueAnimator)downloadSpinner.getTag(R.id.keyInboxBubbleAnimator);
        if (animator != null && animator.isRunning()) animator.cancel();

        animationContainer.removeView(downloadSpinner);
        downloadSpinner = null;
    }

    /**
     * Adds a ring that grows linearly from 0° to 360° over 20000 ms, plus an invisible send button
     * and a hidden progress bar on the overlay. showSending and the finish step reveal these
     * later.
     */
    private void showRecordingAnimation() {
        if (animationContainer == null) return;

        ShapeDrawable ring = new ShapeDrawable(new ArcShape(-90, 0));
        Paint paint = ring.getPaint();
        paint.setColor(getResources().getColor(R.color.primary));
        progressRing = new View(getContext());
        progressRing.setBackground(ring);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.inbox_avatar_recording_animation_size), (int)getResources().getDimension(R.dimen.inbox_avatar_recording_animation_size));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.actionbar_height));
        animationContainer.addView(progressRing, layoutParams);

        sendButton = new ImageView(getContext());
        sendButton.setBackground(getResources().getDrawable(R.drawable.circle_primary));
        sendButton.setImageResource(R.drawable.ic_send);
        sendButton.setScaleType(ImageView.ScaleType.CENTER);
        sendButton.setAlpha(0f);
        layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.inbox_send_button_size), (int)getResources().getDimension(R.dimen.inbox_send_button_size));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.actionbar_height));
        animationOverlay.addView(sendButton, layoutParams);

        sendProgress = new ProgressBar(getContext());
        sendProgress.setIndeterminate(true);
        layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.inbox_sending_progress_size), (int)getResources().getDimension(R.dimen.inbox_sending_progress_size));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.actionbar_height));
        animationOverlay.addView(sendProgress, layoutParams);
        sendProgress.setVisibility(View.GONE);

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new LinearInterpolator());
        // 20000 ms matches the recorder's maximum duration, so the ring's fraction tracks recorded
        // time; finishRecordingAnimation converts it back using the same number.
        animator.setDuration(20000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ShapeDrawable ring = (ShapeDrawable)progressRing.getBackground();
                ring.setShape(new ArcShape(-90, (float)animation.getAnimatedFraction() * 360));
            }
        });
        progressRing.setTag(R.id.keyInboxProgressAnimator, animator);
        animator.start();
    }

    /**
     * Returns whether the clip is kept. For example, a fraction of 0.02 is 400 ms, below 500, so
     * the ring shrinks to zero in 100 ms, the send view is cleared and the result is false. A
     * fraction of 0.3 is 6000 ms, so the ring completes in 150 ms while the send button fades in,
     * and the result is true.
     */
    private boolean finishRecordingAnimation() {
        if (animationContainer == null) return false;

        if (progressRing == null) return false;

        ValueAnimator animator = (ValueAnimator)progressRing.getTag(R.id.keyInboxProgressAnimator);
        if (animator == null) return false;

        if (animator.isRunning()) {
            // The fraction is read before cancel, which would otherwise end the run.
            float animationFraction = animator.getAnimatedFraction();
            animator.cancel();

            float recordedMilliseconds = animationFraction * 20000;
            if (recordedMilliseconds < 500) {
                animator = ValueAnimator.ofFloat(animationFraction, 0);
                animator.setDuration(100);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ShapeDrawable ring = (ShapeDrawable)progressRing.getBackground();
                        float newValue = (float)animation.getAnimatedValue();
                        ring.setShape(new ArcShape(-90, newValue * 360));
                    }
                });
                animator.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // too short, don't play it back
                        clearSendAnimation(false);
                    }
                });
                // The new animator replaces the tag, so clearSendAnimation cancels whichever one
                // is running.
                progressRing.setTag(R.id.keyInboxProgressAnimator, animator);
                animator.start();

                return false;
            } else {
                // show the send view
                animator = ValueAnimator.ofFloat(animationFraction, 1);
                animator.setDuration(150);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ShapeDrawable ring = (ShapeDrawable)progressRing.getBackground();
                        float newValue = (float)animation.getAnimatedValue();
                        ring.setShape(new ArcShape(-90, newValue * 360));
                        sendButton.setAlpha(animation.getAnimatedFraction());
                    }
                });
                progressRing.setTag(R.id.keyInboxProgressAnimator, animator);
                animator.start();

                return true;
            }
        } else {
            // fade in the send view
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    sendButton.setAlpha(animation.getAnimatedFraction());
                }
            });
            progressRing.setTag(R.id.keyInboxProgressAnimator, animator);
            animator.start();

            return true;
        }
    }

    /**
     * Cancels the ring's current animator and drops the progress bar. It then removes the ring and
     * send button, either with a 300 ms fade or at once. With no ring it only restores the badge
     * and dim and disarms.
     */
    private void clearSendAnimation(boolean animated) {
        if (progressRing != null) {
            ValueAnimator animator = (ValueAnimator)progressRing.getTag(R.id.keyInboxProgressAnimator);
            if (animator != null && animator.isRunning()) animator.cancel();

            animationOverlay.removeView(sendProgress);
            sendProgress = null;

            if (animated) {
                // The fields are cleared at once and the fading views are held in locals, so a new
                // recording can set fresh views while this fade finishes.
                final View ringView = progressRing;
                final View buttonView = sendButton;
                progressRing = null;
                sendButton = null;

                animator = ValueAnimator.ofFloat(1, 0);
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float newAlpha = (Float)animation.getAnimatedValue();
                        ringView.setAlpha(newAlpha);
                        buttonView.setAlpha(newAlpha);
                    }
                });
                animator.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animationContainer.removeView(ringView);
                        animationOverlay.removeView(buttonView);

                        animationContainer.cancelTouch();
                    }
                });
                animator.start();
            } else {
                progressRing.setVisibility(View.GONE);
                animationContainer.removeView(progressRing);
                progressRing = null;

                animationOverlay.removeView(sendButton);
                sendButton = null;
            }
        }

        showBadge();
        applyDim(1);
        sendReady = false;
    }

    /**
     * Needs the send button and progress bar from showRecordingAnimation.
     */
    private void showSending() {
        sending = true;
        sendReady = false;

        sendButton.setImageResource(R.drawable.ic_sending);
        sendProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The animator has no update listener and serves as a 500 ms timer that shows the check mark
     * before the fade. sending stays true until it ends, so gestures are ignored meanwhile.
     */
    private void showSent() {
        sendButton.setImageResource(R.drawable.check_mark_big);
        sendProgress.setVisibility(View.GONE);

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clearSendAnimation(true);
                sending = false;
            }
        });
        animator.start();
    }

    /**
     * Restores the armed state, so a later move tries the upload again.
     */
    private void showSendFailed() {
        sending = false;
        sendReady = true;

        sendButton.setImageResource(R.drawable.ic_send);
        sendProgress.setVisibility(View.GONE);
    }

    /**
     * Unlike refreshContent, it ignores badgeSuppressed and also updates the count.
     */
    private void refreshBadge() {
        if (contact == null || !contact.isValid()) return;

        if (contact.getUnread() > 0) {
            views.badgeView.setVisibility(View.VISIBLE);
            views.badgeView.setText(String.valueOf(contact.getUnread()));
        } else {
            views.badgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds one bubble per call when a container is attached.
     */
    private void refreshAnimationContainer() {
        if (animationContainer != null) {
            animationContainer.acquireBubble();
        }
    }

    /**
     * MediaPlayer.create returns null when the file cannot be opened; that case shows an error and
     * restores the dim without starting a pulse player.
     */
    private void playFile(File file) {
        player = MediaPlayer.create(getContext(), Uri.parse("file://" + file.getAbsolutePath()));
        if (player == null) {
            Toast.makeText(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            playing = false;
            applyDim(1);
        } else {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // a played back recording has no message to mark as read
                    if (lastMessageId.equals("recording")) {
                        // sendReady stays set, so the clip can still be sent after it has been
                        // heard.
                        playing = false;
                    } else {
                        // markMessageRead continues the chain: on success it stops or plays the
                        // next unread message.
                        markMessageRead();
                    }

                    // The player is released when playback completes or is stopped.
                    player.reset();
                    player.release();
                    player = null;
                }
            });
            player.start();
        }
    }

    /**
     * Only checks the record permission and never requests it; without it the row is undimmed and
     * nothing starts.
     */
    private void startRecording() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), R.string.noRecordPermision, Toast.LENGTH_SHORT).show();
            applyDim(1);
        } else {
            // The badge is hidden before recording, and refreshContent respects this until
            // showBadge runs.
            hideBadge();
            recording = true;

            recorder = new MediaRecorder();
            // MediaRecorder needs the source set before the output format, and the format before
            // the file, encoder and prepare. The output path is the same file onTouchMove uploads
            // and stopRecording plays.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setOutputFile(getContext().getCacheDir().getPath() + "/recording.3gp");
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setMaxDuration(20000);
            // Reaching 20 s stops the recording as a touch up would; the later onTouchUp then
            // finds recorder null and returns.
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording();
                    }
                }
            });

            try {
                recorder.prepare();
            } catch (IOException e) {
                // A failed prepare undoes the recording state and leaves no ring on screen.
                recorder.release();
                recorder = null;
                recording = false;
                showBadge();
                applyDim(1);
                return;
            }

            recorder.start();
            showRecordingAnimation();
        }
    }

    /**
     * Reached from onTouchUp or the max-duration callback; the second caller returns early.
     */
    private void stopRecording() {
        if (recorder == null) return;

        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, such
            // as a stop right after start. That path drops the clip without arming it.
            recorder.stop();
        } catch (RuntimeException e) {
            recorder.release();
            recorder = null;

            recording = false;
            sendReady = false;
            finishRecordingAnimation();
            showBadge();

            applyDim(1);
            return;
        }
        recorder.release();
        recorder = null;
        recording = false;

        // Marks the upcoming playback as the local recording, so its completion does not call
        // markMessageRead.
        lastMessageId = "recording";
        // Only a kept clip, 500 ms or longer, is armed and previewed with pulsing bubbles.
        if (finishRecordingAnimation()) {
            sendReady = true;
            playing = true;

            startPulse();
            playFile(new File(getContext().getCacheDir(), "recording.3gp"));
        }
    }

    /**
     * Clears the suppression and shows the badge when there are unread messages; it never hides
     * it.
     */
    private void showBadge() {
        badgeSuppressed = false;
        if (contact.getUnread() > 0) {
            views.badgeView.setVisibility(View.VISIBLE);
        }
    }

    private void hideBadge() {
        badgeSuppressed = true;
        views.badgeView.setVisibility(View.INVISIBLE);
    }

    /**
     * On success the badge is re-read from the contact, and playback either stops at zero unread
     * or moves to the next message. A failure ends the chain and restores the dim.
     */
    private void markMessageRead() {
        ToymailApi2.markMessageRead(lastMessageId, new ToymailApiCallback<Void>() {
            @Override
            public void onApiSuccess(Void result) {
                refreshBadge();
                if (contact.getUnread() == 0) {
                    playing = false;
                    applyDim(1);
                } else {
                    // play the next one
                    playOldestUnread();
                }
            }

            @Override
            public void onApiFailure(ToymailApiException e) {
                playing = false;
                applyDim(1);
            }
        });
    }

    /**
     * Keeps the container and overlay aligned with this row as the list scrolls, using the formula
     * from attachAnimationViews.
     */
    @Override
    public void updatePosition() {
        super.updatePosition();

        if (animationContainer != null) {
            animationContainer.setY(baseY + scroller2.getScrollDistance() - getResources().getDimension(R.dimen.inbox_bubble_center));
        }
        if (animationOverlay != null) {
            animationOverlay.setY(baseY + scroller2.getScrollDistance() - getResources().getDimension(R.dimen.inbox_bubble_center));
        }
    }

    /**
     * Only drops the references; the next attachAnimationViews looks them up again.
     */
    public void detachAnimationViews() {
        animationContainer = null;
        animationOverlay = null;
    }

    /**
     * Reports playback or download only, not the busy field.
     */
    public boolean isBusy() {
        return playing || downloading;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isSendReady() {
        return sendReady;
    }

    public boolean isSending() {
        return sending;
    }

    /**
     * A touch is active while a long press on the avatar is recording.
     */
    public boolean isTouchActive() {
        return recording || stopPending;
    }

    /**
     * The drag is active while a kept recording waits, with the send view shown, for the move that
     * sends it.
     */
    public boolean isDragActive() {
        return sendReady;
    }

    /**
     * Ends the active touch or drag. A recording still held is dropped, and an armed clip is
     * disarmed as a touch at the given event would do; a null event counts as a touch outside
     * the avatar.
     */
    public void finishTouch(MotionEvent m) {
        if (recording || stopPending) {
            stopPending = false;
            cancelRecording();
        } else if (sendReady) {
            onTouchDown(m);
        }
    }

    /**
     * The row is expanded while it is the current item of the shared animation container.
     */
    public boolean isExpanded() {
        return animationContainer != null && animationContainer.isCurrentItem(this);
    }

    /**
     * Hands the animation container back; the container then deactivates this row.
     */
    public void collapse() {
        if (isExpanded()) {
            animationContainer.setContactItem(null);
        }
    }

    /**
     * Called by the animation container when another row takes it over, or when it is handed
     * back. Playback, a download and a recording on this row end and the views it added leave the
     * container. A send in flight keeps its views until its callback clears them. The references
     * to the shared container and overlay are kept, since fade-outs still running end through
     * them.
     */
    public void deactivate() {
        if (sending) return;

        if (playing) {
            stopPlayback();
        }
        if (downloading && downloadSpinner != null) {
            removeDownloadSpinner();
        }
        // Cleared so the touch up that ends this gesture does nothing more.
        stopPending = false;
        if (recording) {
            cancelRecording();
        } else {
            // With no ring present this still restores the badge and dim and disarms any clip.
            clearSendAnimation(false);
        }
    }

    /**
     * Stop errors are ignored because the clip is discarded either way. The ring is removed at
     * once and no playback or send is armed.
     */
    public void cancelRecording() {
        if (recorder == null) return;

        try {
            recorder.stop();
        } catch (RuntimeException e) {
        }
        recorder.release();
        recorder = null;

        recording = false;

        clearSendAnimation(false);
    }
}
