/*
 * Plays a looping talking animation in which each frame pairs a message string with an image.
 * showFrame sets both views together, so text and picture never drift apart. The timer starts in
 * the constructor and is cancelled and restarted on each attach; onFinish shows frame 3 and
 * restarts, and detaching cancels it.
 */
package com.calmemex.toymail.cloudapps.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;

public class VoiceAnimLayout extends LinearLayout {

    private TextView    messageView;
    private ImageView   animImage;

    /**
     * Five one-second ticks give indexes 0 to 4: millisUntilFinished = 4999 gives 0, and
     * millisUntilFinished = 999 gives 4. The text and image change together in showFrame.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            int index =  (int)(5000 - millisUntilFinished) / 1000;
            showFrame(index);
        }
        @Override
        public void onFinish() {
            showFrame(3);
            // Shows the last frame when time runs out, then restarts, so the cycle repeats for as
            // long as the view is attached to a window.
            start();
        }
    };

    public VoiceAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_voice_anim, this, true);
        messageView = findViewById(R.id.layout_voice_anim_textview);
        messageView.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        animImage = findViewById(R.id.layout_voice_anim_imageview);

        // Frame 0 sets the first message and image before the first tick, since the constructor
        // sets no text of its own.
        showFrame(0);

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cancel then start resets the countdown, so every attach begins a fresh cycle at frame 0.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before super stops the ticks, and the onFinish restart, once the view leaves
        // the window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void showFrame(int index) {
        // Frames 0 and 1 share voice_message0, so the text changes only at frames 2 and 3; index
        // 4, from the last tick, has no case and leaves frame 3 showing until onFinish sets it
        // again.
        switch (index) {
            case 0:
                messageView.setText(R.string.voice_message0);
                animImage.setImageResource(R.drawable.img_talkie_a);
                break;
            case 1:
                messageView.setText(R.string.voice_message0);
                animImage.setImageResource(R.drawable.img_talkie_b);
                break;
            case 2:
                messageView.setText(R.string.voice_message1);
                animImage.setImageResource(R.drawable.img_talkie_c);
                break;
            case 3:
                messageView.setText(R.string.voice_message2);
                animImage.setImageResource(R.drawable.img_talkie_d);
                break;
        }
    }
}
