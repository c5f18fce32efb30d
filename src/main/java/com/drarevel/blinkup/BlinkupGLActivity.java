package com.drarevel.blinkup;

import android.os.Bundle;

public class BlinkupGLActivity extends c {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, or Android throws SuperNotCalledException.
        super.onCreate(savedInstanceState);

        e mgr = e.b();
        e.a(b, mgr.t, p.d.__bu_countdown_desc);

        b();
    }
}
