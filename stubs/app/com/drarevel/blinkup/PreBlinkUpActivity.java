/*
 * STAND-IN for the BlinkUp SDK's PreBlinkUpActivity (Electric Imp); the app's ClearWifiActivity and
 * WPSActivity extend it.
 * It holds the controller (blinkup) and the screen's "send BlinkUp" button (blinkupButton, id
 * __bu_blinkup_button, whose android:onClick is sendBlinkup). sendBlinkup builds the subclass's
 * createSendBlinkupIntent(), lets addCreateTokenIntentFields add to it, and starts the flash
 * screen (BlinkupGLActivity) for result with BlinkupController.BLINKUP_REQUEST_CODE.
 * Member names are the SDK's own.
 */
package com.drarevel.blinkup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public abstract class PreBlinkUpActivity extends Activity {

    protected BlinkupController blinkup;
    protected Button blinkupButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blinkup = BlinkupController.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (blinkupButton != null) {
            blinkupButton.setEnabled(true);
        }
    }

    /** Finds the common views; called after setContentView. */
    protected void init() {
        blinkupButton = (Button) findViewById(R.id.__bu_blinkup_button);
    }

    /** The extras of the flash this screen sends. */
    protected abstract Intent createSendBlinkupIntent();

    /** Lets a screen add fields to the flash intent just before it is sent. */
    protected void addCreateTokenIntentFields(Intent intent) {
    }

    public void sendBlinkup(View v) {
        if (blinkupButton != null) {
            blinkupButton.setEnabled(false);
        }
        Intent intent = createSendBlinkupIntent();
        addCreateTokenIntentFields(intent);
        intent.setClass(this, BlinkupGLActivity.class);
        startActivityForResult(intent, BlinkupController.BLINKUP_REQUEST_CODE);
    }
}
