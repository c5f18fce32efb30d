/*
 * Base for screens that let the user pick a kid photo and then either keep it on the device or
 * upload it. launchImageSelect opens ImageSelectActivity with request code 50, and
 * onActivityResult reads the saved file path from the result. When getPhotoOwnerId returns null,
 * onActivityResult stores the file in photoPath and in the setup parameters. Otherwise it starts a
 * PhotoUploadTask that reports back through onUploaded. A successful upload triggers a contact
 * sync, and subclasses hear about the result through onUploadSuccess. The progress dialog field
 * links the start of an upload to each of its outcomes.
 */
package com.calmemex.toymail.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.download.PhotoUploadTask;

import java.io.File;

public abstract class BaseKidActivity extends AppCompatActivity implements PhotoUploadTask.UploadListener {

    /**
     * Set only when an upload starts and dismissed by each outcome in onUploaded; the local-only
     * path never creates it.
     */
    private AlertDialog progressDialog;

    /**
     * Absolute path of the chosen photo when it is kept locally instead of uploaded; the upload
     * path leaves it unchanged.
     */
    protected String photoPath;

    /**
     * Request code 50 must match the check in onActivityResult. The paramModal and paramUser flags
     * are copied from the intent that started this screen, defaulting to false, and the subclass's
     * current photo URL is passed so the picker has it.
     */
    protected void launchImageSelect() {
        Intent intent = new Intent(this, ImageSelectActivity.class);
        intent.putExtra("paramModal", getIntent().getBooleanExtra("paramModal", false));
        intent.putExtra("paramUser", getIntent().getBooleanExtra("paramUser", false));
        intent.putExtra("user_photo", getPhotoUrl());
        // 1048576 is 1024 × 1024; how the picker applies the limit is up to ImageSelectActivity.
        intent.putExtra("maxPhotoSize", 1048576);
        startActivityForResult(intent, 50);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold; a cancelled picker or any other request code leaves the
        // screen unchanged.
        if (resultCode == RESULT_OK && requestCode == 50) {
            // A missing result or a crop_failed flag is dropped without any message to the user.
            if (data != null && !data.getBooleanExtra("crop_failed", false)) {
                String savedPhotoPath = data.getStringExtra("savedPhotoPath");
                // Precondition: the picker sets savedPhotoPath whenever it does not set
                // crop_failed.
                File file = new File(savedPhotoPath);

                // Without a user id the photo is kept locally until setup completes
                if (getPhotoOwnerId() == null) {
                    // The shared setup parameters exist only during toy setup; when they are null
                    // the file is still remembered in photoPath.
                    if (SetupToyAfterBlinkupActvity.setupParams != null ) {
                        SetupToyAfterBlinkupActvity.setupParams.setPhoto(file);
                    }
                    photoPath = file.getAbsolutePath();
                    // Called at once because nothing has to be sent, and no progress dialog exists
                    // on this path.
                    onUploadSuccess();
                }
                else {
                    // Created before execute so that onUploaded has a dialog to dismiss whichever
                    // way the upload ends.
                    progressDialog = UiHelper.createProgressDialog(this);
                    // Owner id and API path come from the subclass; this activity is the listener,
                    // so the result arrives in onUploaded.
                    PhotoUploadTask uploadTask = new PhotoUploadTask(file, this, getPhotoOwnerId(), getApiPath());
                    uploadTask.execute();
                }

            }
        }
    }

    @Override
    public void onUploaded(boolean success) {
        if (success) {
            ToymailApi2.syncContacts(new ToymailApiCallback() {
                @Override
                public void onApiSuccess(Object o) {
                    // The sync callback delivers no value, so the cast result is not used further.
                    Void result = (Void) o;
                    handleSuccess(result);
                }

                private void handleSuccess(Void result) {
                    UiHelper.dismissDialog(progressDialog);
                    onUploadSuccess();
                }

                @Override
                public void onApiFailure(ToymailApiException exception) {
                    Toast.makeText(BaseKidActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                    UiHelper.dismissDialog(progressDialog);
                }
            });
        }
        else {
            Toast.makeText(this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
            UiHelper.dismissDialog(progressDialog);
        }
    }

    /**
     * Called once the photo is handled: either kept locally, or uploaded and followed by a
     * successful contact sync.
     */
    public abstract void onUploadSuccess();

    /**
     * Path handed to PhotoUploadTask together with the owner id.
     */
    protected abstract String getApiPath();

    /**
     * Null means there is no account yet. The photo is then kept locally instead of uploaded.
     * (Not named getUserId: Context already has a hidden int getUserId() that a String one clashes
     * with when compiling against the full platform classes.)
     */
    protected abstract String getPhotoOwnerId();

    /**
     * Current photo URL, passed to the picker as the user_photo extra.
     */
    public abstract String getPhotoUrl();

}
