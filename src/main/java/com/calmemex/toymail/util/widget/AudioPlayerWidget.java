/*
 * Draws a round audio button that shows a play triangle when idle and a pie sector filling
 * clockwise from the top while a clip plays. A tap stops playback, plays a ready file, downloads
 * the set URL through FileDownloadTask and then plays it, or copies a raw resource into the cache
 * and plays that, checked in that order. The fields audioFile, loadTask and mediaPlayer are shared
 * by the click handler, the download callback and onDraw, which reads them to choose what to
 * paint. A ValueAnimator redraws every frame during playback, and the PlaybackListener hears the
 * tag when a clip ends.
 */
package com.calmemex.toymail.util.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.download.FileDownloadTask;

import java.io.File;
import java.io.InputStream;

public class AudioPlayerWidget extends View implements View.OnClickListener {

    PlaybackListener listener;

    private boolean invertedType;
    /**
     * Fraction of the clip already played, from 0 to 1; reset to 0 for each playback and only
     * raised in onDraw so the sector never shrinks.
     */
    private float progress = 0;
    /**
     * Reused for every arc so drawing allocates no rectangle per frame.
     */
    private RectF bounds;
    private Paint paint;
    /**
     * Built on the first icon draw from that canvas's size and reused afterwards; later size
     * changes don't rebuild it.
     */
    private Path playPath;
    private int activeColor;
    private int normalColor;
    private boolean showPlayIcon;

    private File audioFile;
    private FileDownloadTask loadTask;
    private MediaPlayer mediaPlayer;
    private ValueAnimator progressAnimator;

    private String audioUrl;
    /**
     * Handed to the listener when a clip finishes; -1 until set.
     */
    private int audioTag = -1;
    /**
     * -1 means no raw resource; any other value enables the resource branch of onClick.
     */
    private int audioResourceId = -1;

    public AudioPlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Reads normalColor (white by default) and showPlayIcon (true by default); recycle returns
        // the TypedArray to the shared pool once the values are read.
        TypedArray attr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AudioPlayerWidget, 0, 0);
        normalColor = attr.getColor(R.styleable.AudioPlayerWidget_normalColor, ContextCompat.getColor(context, R.color.white));
        showPlayIcon = attr.getBoolean(R.styleable.AudioPlayerWidget_showPlayIcon, true);
        attr.recycle();

        setClickable(true);
        setOnClickListener(this);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        bounds = new RectF();
        // activeColor paints the sector or icon only in inverted mode, on top of the normalColor
        // disc.
        activeColor = ContextCompat.getColor(getContext(), R.color.primary);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Every shape is inset by this offset on all four sides.
        int padding = getResources().getDimensionPixelOffset(R.dimen.two_dp);

        if (invertedType) {
            // draw background circle
            paint.setColor(normalColor);
            bounds.set(padding, padding, canvas.getWidth() - padding, canvas.getHeight() - padding);
            // In inverted mode a full disc in normalColor goes down first, so the sector or
            // triangle drawn after it uses activeColor to stand out.
            canvas.drawArc(bounds, -90, 360, true, paint);
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // draw playing progress
            paint.setColor(invertedType ? activeColor : normalColor);
            bounds.set(padding, padding, canvas.getWidth() - padding, canvas.getHeight() - padding);

            // Position over duration, e.g. 1500 ms of 3000 ms gives 0.5, which becomes a
            // 180-degree sweep starting at -90, the top of the circle.
            float masterPos = mediaPlayer.getCurrentPosition() / (float) mediaPlayer.getDuration();
            // Taking the larger value keeps the sector from stepping back if the player reports a
            // smaller position than on an earlier frame.
            if (masterPos > progress) {
                progress = masterPos;
            }

            canvas.drawArc(bounds, -90, 360 * progress, true, paint);
        } else if(showPlayIcon) {
            // draw play button, grey while the file is still loading
            paint.setColor(audioFile != null || loadTask == null || loadTask.isCancelled() ?
                    (invertedType ? activeColor : normalColor) : Color.LTGRAY);
            // The colour just chosen is grey only when no file is set and a download task exists
            // that hasn't been cancelled.
            if (playPath == null) {
                playPath = new Path();
                // For a 100 by 100 view the corners are (40,33), (40,67) and (70,50), a triangle
                // pointing right.
                playPath.moveTo(canvas.getWidth() * 0.4f, canvas.getHeight() * 0.33f);
                playPath.lineTo(canvas.getWidth() * 0.4f, canvas.getHeight() * 0.67f);
                playPath.lineTo(canvas.getWidth() * 0.7f, canvas.getHeight() * 0.5f);
                playPath.lineTo(canvas.getWidth() * 0.4f, canvas.getHeight() * 0.33f);
                playPath.close();
            }

            canvas.drawPath(playPath, paint);
        }
    }

    /**
     * Accepts a ready file, stopping any playback and cancelling any pending download so the next
     * tap plays this file directly; the player is stopped but not released here.
     */
    public void setFile(File file) {
        audioFile = file;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = null;

        invalidate();
    }

    public File getFile() {
        return audioFile;
    }

    public void setUrl(String url) {
        // Setting the same URL again changes nothing, keeping any file or running download; a new
        // URL clears the file so the next tap downloads it.
        if (audioUrl == null || !audioUrl.equals(url)) {
            audioUrl = url;
            audioFile = null;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            loadTask = null;

            invalidate();
        }
    }

    /**
     * Does nothing without a file; MediaPlayer.create returns null when the file can't be opened,
     * which also ends the call silently.
     */
    public void startPlayback() {
        if (audioFile != null) {
            if (mediaPlayer != null) {
                // Any earlier player is released before a new one is created, so only one holds
                // playback resources.
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(getContext(), Uri.parse("file://" + audioFile.getAbsolutePath()));
            if (mediaPlayer != null) {
                progress = 0;
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                }
                // The animator's values go unread; it only drives a redraw every frame for the
                // clip's length, while the sweep itself comes from the player position.
                progressAnimator = ValueAnimator.ofFloat(0, 1);

                long duration = mediaPlayer.getDuration();
                // Clips under 500 ms, e.g. a 300 ms recording, are rejected: the player is
                // released and the listener gets -3 instead of the tag.
                if (duration < 500) {
                    Toast.makeText(getContext(), R.string.error_short_message, Toast.LENGTH_SHORT).show();

                    invalidate();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;

                    if (listener != null) {
                        listener.onPlaybackFinished(-3);
                    }
                } else {
                    progressAnimator.setDuration(duration);
                    progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            invalidate();
                        }
                    });

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // invalidate only schedules a redraw, which runs after mediaPlayer is
                            // cleared below and therefore paints the play icon.
                            invalidate();
                            if (mediaPlayer != null) {
                                mediaPlayer.reset();
                                mediaPlayer.release();
                            }
                            mediaPlayer = null;

                            if (listener != null) {
                                listener.onPlaybackFinished(audioTag);
                            }
                        }
                    });

                    // Player and animator start together so the redraws span the whole clip.
                    mediaPlayer.start();
                    progressAnimator.start();
                }
            }
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setAudioTag(int tag) {
        audioTag = tag;
    }

    public int getAudioTag() {
        return audioTag;
    }

    public int getAudioResourceId() {
        return audioResourceId;
    }

    public void setAudioResourceId(int audioResourceId) {
        this.audioResourceId = audioResourceId;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void setInvertedType(boolean type) {
        invertedType = type;
        invalidate();
    }

    /**
     * Stops without releasing the player; for a resource-backed widget the file is dropped so the
     * next tap copies the resource again.
     */
    public void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            invalidate();
            if (audioResourceId != -1) {
                audioFile = null;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Branch order matters: a playing clip is stopped first, a present file wins over the URL,
        // and the URL is used only when no download is running, so repeated taps start just one
        // download.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            invalidate();
        } else if (audioFile != null) {
            startPlayback();
        } else if (audioUrl != null && loadTask == null) {
            loadTask = new FileDownloadTask(getContext(), new FileDownloadTask.DownloadListener() {
                @Override
                public void onDownloaded(String savePath) {
                    // Clearing loadTask first lets a later tap start a new download if this one
                    // produced no file.
                    loadTask = null;
                    if (savePath != null && !savePath.isEmpty()) {
                        // savePath is taken as a name inside the cache directory; a missing file
                        // or empty path shows an error and leaves audioFile null.
                        audioFile = new File(getContext().getCacheDir(), savePath);
                        if (audioFile.exists()) {
                            startPlayback();
                        } else {
                            audioFile = null;
                            Toast.makeText(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    }
                    invalidate();
                }
            });
            loadTask.execute(audioUrl);
            // Redraw at once so the icon turns grey while the download runs.
            invalidate();
        } else if (audioResourceId != -1) {
            // reminder sound
            InputStream is = getContext().getResources().openRawResource(audioResourceId);
            // Every resource-backed widget copies into this one cache file name, overwriting what
            // was there.
            audioFile = new File(getContext().getCacheDir(), "temp_reminder.mp3");
            UiHelper.copyStreamToFile(is, audioFile);
            // Playback starts only when the copy produced a non-empty file.
            if (audioFile.exists() && audioFile.length() > 0) {
                startPlayback();
            }
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window cancels the animator, stops and releases the player and cancels the
        // download, so none of them keep running for a view that is gone.
        super.onDetachedFromWindow();
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = null;
    }

    /**
     * Receives the widget's audioTag when a clip plays to its end, or -3 when a clip is rejected
     * as shorter than 500 ms.
     */
    public interface PlaybackListener {
        void onPlaybackFinished(int tag);
    }
}
