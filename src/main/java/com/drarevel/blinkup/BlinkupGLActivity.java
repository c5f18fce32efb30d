package com.drarevel.blinkup;

import android.os.Bundle;

public class BlinkupGLActivity extends c {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, or Android throws SuperNotCalledException.
        super.onCreate(savedInstanceState);

        e mgr = e.getInstance();
        e.setText(countdownDescView, mgr.stringIdCountdownDesc, p.string.__bu_countdown_desc);

        startBlinkup();
    }
}
