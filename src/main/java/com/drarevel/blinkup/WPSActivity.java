package com.drarevel.blinkup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

public class WPSActivity extends PreBlinkUpActivity  {

	private String token;
	private String siteId;
	private String apiKey;
	private EditText pinEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.__bu_wps);
		init();

        pinEdit = (EditText) findViewById(R.id.__bu_wps_pin_optional);
        BlinkupController.setHint(pinEdit, blinkup.stringIdWpsPinHint, R.string.__bu_wps_pin );
        pinEdit.setTypeface(Typeface.DEFAULT);

        TextView desc = (TextView) findViewById(R.id.__bu_wps_info);
        BlinkupController.setText(desc, blinkup.stringIdWpsInfo, R.string.__bu_wps_info );
		
		// The launching intent must carry extras. token, siteid and apiKey each read as null when
		// absent.
		Bundle bundle = getIntent().getExtras();
		this.token = bundle.getString("token");
		this.siteId = bundle.getString("siteid");
		this.apiKey = bundle.getString("apiKey");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for BLINKUP_REQUEST_CODE, with blinkup.intentBlinkupComplete set, closes this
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
    	String curPin = pinEdit.getText().toString();
        
        Intent i = new Intent();
        i.putExtra("mode", "wps");
        i.putExtra("pin", curPin);
        i.putExtra("token", this.token);
        i.putExtra("siteid", this.siteId);
        i.putExtra("apiKey", this.apiKey);            
        return i;
	}

    @Override
    protected void addCreateTokenIntentFields(Intent i) {
        // Only the pin extra is overwritten. Any other extras already in the intent stay as they
        // are.
        i.putExtra("pin", pinEdit.getText().toString());
    }
}
