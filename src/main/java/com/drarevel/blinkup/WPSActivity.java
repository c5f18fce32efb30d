package com.drarevel.blinkup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

public class WPSActivity extends PreBlinkUpActivity  {

	private String d_3;
	private String e_3;
	private String f;
	private EditText g;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.__bu_wps);
		init();

        g = (EditText) findViewById(R.id.__bu_wps_pin_optional);
        BlinkupController.setHint(g, blinkup.stringIdWpsPinHint, R.string.__bu_wps_pin );
        g.setTypeface(Typeface.DEFAULT);

        TextView desc = (TextView) findViewById(R.id.__bu_wps_info);
        BlinkupController.setText(desc, blinkup.stringIdWpsInfo, R.string.__bu_wps_info );
		
		// The launching intent must carry extras. token, siteid and apiKey each read as null when
		// absent.
		Bundle bundle = getIntent().getExtras();
		this.d_3 = bundle.getString("token");
		this.e_3 = bundle.getString("siteid");
		this.f = bundle.getString("apiKey");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 4, with blinkup.intentBlinkupComplete set, closes this
		// screen. Anything else leaves it open.
		if (resultCode == Activity.RESULT_OK) {
		    if (requestCode == BlinkupController.BLINKUP_REQUEST_CODE && blinkup.intentBlinkupComplete != null) {
		        setResult(Activity.RESULT_OK);
		        finish();
		    }
		}
	}	

	@Override
	protected Intent createSendBlinkupIntent() {

    	// The pin is read at call time and may be empty when none was typed.
    	String curPin = g.getText().toString();
        
        Intent i = new Intent();
        i.putExtra("mode", "wps");
        i.putExtra("pin", curPin);
        i.putExtra("token", this.d_3);
        i.putExtra("siteid", this.e_3);
        i.putExtra("apiKey", this.f);            
        return i;
	}

    @Override
    protected void addCreateTokenIntentFields(Intent i) {
        // Only the pin extra is overwritten. Any other extras already in the intent stay as they
        // are.
        i.putExtra("pin", g.getText().toString());
    }
}
