package com.drarevel.blinkup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class InterstitialActivity extends Activity {

        private View blinkupButton;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.__bu_interstitial);

                this.blinkupButton = findViewById(R.id.__bu_blinkup_button);

                BlinkupController mgr = BlinkupController.getInstance();
        
                ImageView interstitialImage = (ImageView) findViewById(R.id.__bu_interstitial);
                interstitialImage.setImageResource(mgr.drawableIdInterstitial);


        }

        protected void onResume()
        {
                super.onResume();
                // Re-enabled on every return, since sendBlinkup disables it to block a second
                // launch while the next screen is open.
                this.blinkupButton.setEnabled(true);
        }

        protected void onActivityResult(int requestCode, int resultCode, Intent data) {

                // An OK result from any request closes this screen with OK as well.
                if (resultCode == Activity.RESULT_OK) {
                        setResult(Activity.RESULT_OK);
                        finish();
                }
        }

        /**
         * Public, void and taking a View, as Android requires for an onClick handler named in XML.
         */
        public void sendBlinkup (View v) {
                this.blinkupButton.setEnabled(false);
                Intent i = new Intent(this, BlinkupGLActivity.class);
                // All extras of this screen's intent are forwarded unchanged to the next activity.
                i.replaceExtras(getIntent().getExtras());
                startActivityForResult(i, BlinkupController.BLINKUP_REQUEST_CODE);
        }

}
