package com.drarevel.blinkup;

import android.os.Bundle;

public class BlinkupGLActivity extends BaseBlinkupGLActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, or Android throws SuperNotCalledException.
        super.onCreate(savedInstanceState);

        BlinkupController mgr = BlinkupController.getInstance();
        BlinkupController.setText(countdownDescView, mgr.stringIdCountdownDesc, R.string.__bu_countdown_desc);

        startBlinkup();
    }
}
