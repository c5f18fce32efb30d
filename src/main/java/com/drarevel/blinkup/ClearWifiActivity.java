package com.drarevel.blinkup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ClearWifiActivity extends PreBlinkUpActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.__bu_clear_wifi);
        
        init();

        TextView desc = (TextView) findViewById(R.id.__bu_blinkup_desc);
        BlinkupController.setText(desc, blinkup.stringIdBlinkUpDesc, R.string.__bu_blinkup_desc );

        TextView clearHeader =  (TextView) findViewById(R.id.__bu_clear_wifi_header);
        BlinkupController.setText(clearHeader, blinkup.stringIdClearDeviceSettings, R.string.__bu_clear_device_settings );

        BlinkupController.setText(blinkupButton, blinkup.stringIdClearWireless, R.string.__bu_clear_wireless );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than OK leave this screen open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == BlinkupController.BLINKUP_REQUEST_CODE && blinkup.intentClearComplete != null) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            // On an OK result this screen closes and passes the returned data back to its caller.
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public Intent createSendBlinkupIntent() {

        Intent i = new Intent();
        // Only the mode extra is set, marked "clear".
        i.putExtra("mode", "clear");
        return i;
    }
}
