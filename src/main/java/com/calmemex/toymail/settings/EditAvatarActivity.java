/*
 * Picks and uploads an avatar photo in one of three modes set by intent extras: the signed-in
 * user's photo, a kid's photo during child setup, or a kid's photo in another flow. It opens the
 * picker through the inherited launchImageSelect as soon as it is created. It overrides methods
 * that supply the photo URL, API path and owner id for each mode. After a successful upload or a
 * non-OK pick result, it starts the next screen for its mode and closes. The static
 * SetupToyAfterBlinkupActvity.setupParams is shared state: the abandon dialog clears it, and a
 * non-OK result in the third mode reads it.
 */
package com.calmemex.toymail.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.download.PhotoUploadTask;

public class EditAvatarActivity extends BaseKidActivity implements PhotoUploadTask.UploadListener {
    /**
     * Both flags are read from intent extras in onCreate and default to false. When both are
     * false, the activity is in the third mode.
     */
    private boolean isUserAvatar, isChildSetup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_avatar);
        isUserAvatar = getIntent().getBooleanExtra("paramUser", false);
        isChildSetup = getIntent().getBooleanExtra("paramChildSetup", false);

        // User mode needs a valid current user, because getPhotoUrl and getPhotoOwnerId dereference it.
        // Without one, the screen closes before the picker opens.
        if (isUserAvatar && (Toymail.currentUser == null || !Toymail.currentUser.isValid())) {
            finish();
        } else {
            launchImageSelect();
        }
    }

    @Override
    public void onBackPressed() {
        // This branch returns, so the abandon dialog below only follows outside child setup and
        // user mode.
        if (isChildSetup) {
            Intent intent = new Intent(this, SetupChildNameActivity.class);
            intent.putExtra("user_photo", getPhotoUrl());
            startActivity(intent);
            finish();
            return;
        }

        // super.onBackPressed is not called, so in user mode a back press leaves the screen open.
        if (!isUserAvatar){
            View view = View.inflate(EditAvatarActivity.this, R.layout.setup_toy_dialog_abandon, null);
            ((TextView)view.findViewById(R.id.title)).setTypeface(FontsHolder.Fonts.getBlackTypeface());

            final AlertDialog dialog = new AlertDialog.Builder(EditAvatarActivity.this).setView(view).create();

            Button buttonOk = (Button)view.findViewById(R.id.button_ok);
            buttonOk.setTypeface(FontsHolder.Fonts.getBlackTypeface());
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The shared setup parameters are cleared before closing, so a later non-OK
                    // result in this mode sees null and takes the plain finish path.
                    SetupToyAfterBlinkupActvity.setupParams = null;
                    finish();
                }
            });

            Button buttonCancel = (Button)view.findViewById(R.id.button_cancel);
            buttonCancel.setTypeface(FontsHolder.Fonts.getBlackTypeface());
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public String getPhotoUrl() {
        return isUserAvatar ? Toymail.currentUser.getPhoto() : "https://s3-us-west-2.amazonaws.com/company-assets/photos/defaultProfilePhoto.jpg";
    }

    @Override
    protected String getApiPath() {
        // The mode selects the endpoint: "/v2/user" for the user, and "/v2/kid" for either kid
        // mode.
        return isUserAvatar ? "/v2/user" : "/v2/kid";
    }

    @Override
    protected String getPhotoOwnerId() {
        // Kid modes return null. Only user mode dereferences currentUser, which onCreate has
        // already checked.
        return isUserAvatar ? Toymail.currentUser.getId() : null;
    }

    @Override
    public void onUploadSuccess() {
        if (isUserAvatar) {
            Intent intent = new Intent(EditAvatarActivity.this, EditRecordActivity.class);
            intent.putExtra("paramUser", true);
            intent.putExtra("paramModal", true);
            startActivity(intent);
            finish();
        } else if (isChildSetup) {
            Intent intent = new Intent(this, SetupChildNameActivity.class);
            intent.putExtra("paramImageUploadSuccess", true);
            // photoPath is inherited state set outside this class. It is passed on together with
            // the success flag.
            intent.putExtra("paramTemporaryChildPhoto", photoPath);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(EditAvatarActivity.this, EditRecordActivity.class);
            intent.putExtra("paramModal", true);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isOnBackPressed = false;
        if (data != null) {
            // Without data, the flag stays false, whatever the result code.
            isOnBackPressed = data.getBooleanExtra("paramOnBackPressed", false);
        }
        // A back press in the picker is forwarded as a cancelled result
        if (isOnBackPressed) {
            // 0 is RESULT_CANCELED, so the base class sees a cancellation. The resultCode tested
            // below still holds the picker's own value.
            super.onActivityResult(requestCode, 0, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Only non-OK results navigate from this method; an OK result causes no navigation here.
        if (resultCode != RESULT_OK) {
            if (isUserAvatar) {
                Intent intent = new Intent(EditAvatarActivity.this, EditRecordActivity.class);
                intent.putExtra("paramUser", true);
                intent.putExtra("paramModal", true);
                startActivity(intent);
                finish();
            } else if (isChildSetup) {
                // After a back press in the picker, the name screen is not reopened, and the
                // screen just closes.
                if(!isOnBackPressed) {
                    Intent intent = new Intent(this, SetupChildNameActivity.class);
                    intent.putExtra("paramImageUploadSuccess", false);
                    intent.putExtra("paramTemporaryChildPhoto", getPhotoUrl());
                    startActivity(intent);
                }
                finish();
            } else {
                // A null setupParams, as left by the abandon dialog, only closes the screen.
                // Otherwise EditRecordActivity is reopened as a modal.
                if (SetupToyAfterBlinkupActvity.setupParams == null) {
                    finish();
                } else {
                    Intent intent = new Intent(EditAvatarActivity.this, EditRecordActivity.class);
                    intent.putExtra("paramModal", true);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }
}
