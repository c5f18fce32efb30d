/*
 * Collects the child's name during setup and writes it into the static setupParams held by
 * SetupToyAfterBlinkupActvity, then moves on to the birthday step. The avatar shown comes from
 * intent extras and is loaded either as a local file or through UiHelper.loadAvatar. Both system
 * back and the app bar back arrow open an abandon dialog, which can discard setupParams and close
 * the step.
 */
package com.calmemex.toymail.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.io.File;

/**
 * Name step of child setup. It receives the photo reference chosen earlier and passes it on
 * unchanged to the birthday step, so each step shows the same avatar.
 */
public class SetupChildNameActivity extends AppCompatActivity {

    /**
     * Photo reference from the intent. It is a file path when imageUploadSuccess is true, and
     * otherwise a string handed to UiHelper.loadAvatar as is.
     */
    private String temporaryChildPhoto = "";
    private boolean imageUploadSuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_child_name);

        ((EditText)findViewById(R.id.setup_child_name_edit)).setTypeface(FontsHolder.Fonts.getRegularTypeface());

        ImageView avatarImage = (ImageView)findViewById(R.id.ivUserAvatar);

        ToymailAppBar appBar = (ToymailAppBar) findViewById(R.id.app_bar);
        // The app bar back arrow routes through onBackPressed, so it shows the same abandon dialog
        // as the system back key.
        appBar.setListener(new ToymailAppBar.NavigationListener()
        {
            @Override
            public void onBackClicked() {
                onBackPressed();
            }

            @Override
            public void onRightClicked() {
            }
        });

        int avatarSize = getResources().getDimensionPixelOffset(R.dimen.profile_image_size);

        temporaryChildPhoto = getIntent().getStringExtra("paramTemporaryChildPhoto");
        imageUploadSuccess = getIntent().getBooleanExtra("paramImageUploadSuccess", false);
        // A successful upload means the photo sits in a file on the device, so it is read from
        // disk; otherwise the reference goes to loadAvatar unchanged.
        if(imageUploadSuccess)
        {
            UiHelper.loadAvatarFile(this,  new File(temporaryChildPhoto), avatarSize, avatarImage);
        }
        else{
            UiHelper.loadAvatar(this, temporaryChildPhoto, avatarSize, avatarImage);
        }

        Button nextBtn = (Button)findViewById(R.id.btn_next);
        nextBtn.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText nameEdit = (EditText)findViewById(R.id.setup_child_name_edit);
                String name = nameEdit.getText().toString().trim();
                // A name that is empty after trimming, such as three spaces, keeps the user on
                // this step without any message.
                if(name.isEmpty()){
                    return;
                }
                // setupParams can be null, for example after an abandon dialog cleared it. The
                // name is then not stored, but the flow still moves on.
                if(SetupToyAfterBlinkupActvity.setupParams != null)
                {
                    SetupToyAfterBlinkupActvity.setupParams.setName(name);
                }

                Intent intent = new Intent(SetupChildNameActivity.this, SetupChildBirthdayActivity.class);
                intent.putExtra("paramImageUploadSuccess", imageUploadSuccess);
                intent.putExtra("paramTemporaryChildPhoto",temporaryChildPhoto);
                startActivity(intent);
                // Finishing keeps this step off the back stack once the birthday step opens.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        View confirmationView = View.inflate(this, R.layout.setup_toy_dialog_abandon, null);
        TextView title = (TextView)confirmationView.findViewById(R.id.title);
        title.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(confirmationView).create();
        Button okButton = (Button)confirmationView.findViewById(R.id.button_ok);
        okButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Clearing the shared params discards everything gathered so far in the flow.
                // Later steps test it for null before writing.
                SetupToyAfterBlinkupActvity.setupParams = null;
                finish();
            }
        });
        Button cancelButton = (Button)confirmationView.findViewById(R.id.button_cancel);
        cancelButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
