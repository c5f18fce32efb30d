/*
 * Shows a message with a looping eight-frame image animation. The constructor inflates the layout,
 * sets the message and shows the last frame, and the timer starts only when the view is attached
 * to a window. Each tick picks a frame from the elapsed time, onFinish shows the last frame and
 * restarts the timer, and detaching cancels it.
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

public class JumpieAnimLayout extends LinearLayout {

    private TextView    messageView;
    private ImageView   animImage;

    /**
     * Eight one-second frames. Each onTick receives the time remaining, so the index counts up:
     * millisUntilFinished = 7999 gives (8000 - 7999) / 1000 = 0, and millisUntilFinished = 1999
     * gives 6. The final frame, 7, is shown in onFinish.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(8000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            int index =  (int)(8000 - millisUntilFinished) / 1000;
            showFrame(index);
        }
        @Override
        public void onFinish() {
            showFrame(7);
            // Restarting from onFinish makes the cycle repeat until onDetachedFromWindow cancels
            // the timer.
            start();
        }
    };

    public JumpieAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_jumpie_anim, this, true);
        messageView = findViewById(R.id.layout_voice_anim_textview);
        messageView.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        messageView.setText(R.string.jumpie_message);

        animImage = findViewById(R.id.layout_voice_anim_imageview);
        // The final frame stays on screen until the first tick, since the timer does not run
        // before the view is attached.
        showFrame(7);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting here rather than in the constructor keeps the timer idle while the view is not
        // in a window.
        countDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before super stops further ticks, and the onFinish restart, from touching a
        // view that has left the window.
        countDownTimer.cancel();
        super.onDetachedFromWindow();
    }

    private void showFrame(int index) {
        // Indexes 0 to 7 each map to one drawable; any other index leaves the current image
        // unchanged.
        switch (index) {
            case 0:
                animImage.setImageResource(R.drawable.option_a);
                break;
            case 1:
                animImage.setImageResource(R.drawable.option_b);
                break;
            case 2:
                animImage.setImageResource(R.drawable.option_c);
                break;
            case 3:
                animImage.setImageResource(R.drawable.option_d);
                break;
            case 4:
                animImage.setImageResource(R.drawable.option_e);
                break;
            case 5:
                animImage.setImageResource(R.drawable.option_f);
                break;
            case 6:
                animImage.setImageResource(R.drawable.option_g);
                break;
            case 7:
                animImage.setImageResource(R.drawable.option_h);
                break;
        }
    }
}
