/*
 * STAND-IN for the BlinkUp SDK's BaseBlinkupGLActivity (Electric Imp); the app's BlinkupGLActivity
 * extends it. The real screen flashes the Wi-Fi settings in light pulses that the device reads.
 * Here it counts down (BlinkupController.countdownSeconds), then blinks the screen black and white
 * for BlinkupController.flashMs (nothing a device could read), tells the controller that the flash
 * was shown, and finishes with RESULT_OK and the "mode" extra it was started with. Back during the
 * countdown or flash cancels (RESULT_CANCELED). Its layout is __bu_blinkup (R.layout).
 * Member names are the SDK's own: countdownDescView, startBlinkup().
 */
package com.drarevel.blinkup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class BaseBlinkupGLActivity extends Activity {

    private static final long BLINK_STEP_MS = 100L;

    /** The text under the countdown; BlinkupGLActivity fills it. */
    protected TextView countdownDescView;

    private TextView countdownView;
    private View countdownPanel;
    private View flashView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int countdown;
    private long flashLeftMs;
    private boolean light;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.__bu_blinkup);
        countdownPanel = findViewById(R.id.__bu_countdown_panel);
        countdownView = (TextView) findViewById(R.id.__bu_countdown);
        countdownDescView = (TextView) findViewById(R.id.__bu_countdown_desc);
        flashView = findViewById(R.id.__bu_flash);
    }

    /** Starts the countdown, then the flash. */
    protected void startBlinkup() {
        countdown = Math.max(0, BlinkupController.getInstance().countdownSeconds);
        handler.post(countdownStep);
    }

    private final Runnable countdownStep = new Runnable() {
        @Override
        public void run() {
            if (countdown > 0) {
                countdownView.setText(String.valueOf(countdown));
                countdown--;
                handler.postDelayed(this, 1000L);
            } else {
                countdownPanel.setVisibility(View.GONE);
                flashLeftMs = BlinkupController.getInstance().flashMs;
                handler.post(flashStep);
            }
        }
    };

    private final Runnable flashStep = new Runnable() {
        @Override
        public void run() {
            if (flashLeftMs > 0) {
                light = !light;
                flashView.setBackgroundColor(light ? Color.WHITE : Color.BLACK);
                flashLeftMs -= BLINK_STEP_MS;
                handler.postDelayed(this, BLINK_STEP_MS);
            } else {
                flashView.setBackgroundColor(Color.BLACK);
                BlinkupController.getInstance().onFlashFinished(getIntent());
                Intent result = new Intent();
                result.putExtra("mode", getIntent().getStringExtra("mode"));
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        handler.removeCallbacksAndMessages(null);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
