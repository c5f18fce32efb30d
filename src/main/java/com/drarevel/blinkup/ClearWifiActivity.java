package com.drarevel.blinkup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ClearWifiActivity extends n {
    
    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(p.c.__bu_clear_wifi);
        
        b();

        TextView desc = (TextView) findViewById(p.b.__bu_blinkup_desc);
        e.a(desc, a.h, p.d.__bu_blinkup_desc );

        TextView clearHeader =  (TextView) findViewById(p.b.__bu_clear_wifi_header);
        e.a(clearHeader, a.e, p.d.__bu_clear_device_settings );

        e.a(b_3, a.f, p.d.__bu_clear_wireless );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than OK leave this screen open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4 && a.F != null) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            // On an OK result this screen closes and passes the returned data back to its caller.
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public Intent a() {

        Intent i = new Intent();
        // Only the mode extra is set, marked "clear".
        i.putExtra("mode", "clear");
        return i;
    }
}
