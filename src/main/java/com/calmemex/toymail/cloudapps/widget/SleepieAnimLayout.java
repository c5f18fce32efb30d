/*
 * Shows a sleep message over a looping animation of four drawables, inflating layout_jumpie_anim,
 * the layout the jumping animation also uses. The timer is started in the constructor and again,
 * after a cancel, each time the view is attached. Each tick picks a frame from the elapsed time,
 * onFinish shows frame 2 and restarts, and detaching cancels the timer.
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

public class SleepieAnimLayout extends LinearLayout {

    private TextView    messageView;
    private ImageView   animImage;

    /**
     * Five one-second ticks: millisUntilFinished = 4999 gives (5000 - 4999) / 1000 = 0, and
     * millisUntilFinished = 999 gives 4. showFrame ignores any index it has no case for, so that image stays on screen.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            int index =  (int)(5000 - millisUntilFinished) / 1000;
            showFrame(index);
        }
        @Override
        public void onFinish() {
            // The finishing frame is index 2, not the last drawable, so each cycle ends on
            // sleepie_c before starting over at sleepie_a.
            showFrame(2);
            // Restarting from onFinish makes the animation loop for as long as the view is
            // attached to a window.
            start();
        }
    };

    public SleepieAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_jumpie_anim, this, true);
        messageView = findViewById(R.id.layout_voice_anim_textview);
        messageView.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        animImage = findViewById(R.id.layout_voice_anim_imageview);

        messageView.setText(R.string.sleepie_message);

        showFrame(0);

        // Cancel before start resets the countdown, so a cycle always begins at frame 0.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cancelling first restarts the cycle from frame 0 on each attach, including after the
        // start made in the constructor.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        countDownTimer.cancel();
        super.onDetachedFromWindow();
    }

    private void showFrame(int index) {
        // Only indexes 0 to 3 have drawables; tick index 4 matches no case, so sleepie_d stays
        // until onFinish.
        switch (index) {
            case 0:
                animImage.setImageResource(R.drawable.sleepie_a);
                break;
            case 1:
                animImage.setImageResource(R.drawable.sleepie_b);
                break;
            case 2:
                animImage.setImageResource(R.drawable.sleepie_c);
                break;
            case 3:
                animImage.setImageResource(R.drawable.sleepie_d);
                break;
        }
    }
}
