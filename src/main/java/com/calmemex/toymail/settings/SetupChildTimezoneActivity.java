/*
 * Lets the user pick the child's timezone during setup. It starts from the device's default zone
 * ID and stores the choice in the shared setupParams before opening the record-editing screen in
 * modal child-setup mode. Tapping the text field opens a single-choice dialog over every ID
 * TimeZone offers. That dialog updates selectedIndex, selectedTimezone and the field text
 * together. The avatar and the abandon dialog work as in the earlier setup steps.
 */
package com.calmemex.toymail.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.util.TimeZone;

public class SetupChildTimezoneActivity extends AppCompatActivity {

    /**
     * Zone ID that the next button stores. It is set to the device default in onCreate and is
     * replaced only when the dialog returns a checked row.
     */
    private String selectedTimezone;
    /**
     * Position in TimeZone.getAvailableIDs() that the dialog checks. -1 means the position is not
     * yet resolved, so the next opening looks up the device default.
     */
    private int selectedIndex = -1;
    private EditText timezoneEdit;
    private String temporaryChildPhoto = "";
    private boolean imageUploadSuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_child_timezone);

        ((EditText)findViewById(R.id.setup_child_timezone_edit)).setTypeface(FontsHolder.Fonts.getRegularTypeface());

        ToymailAppBar appBar = (ToymailAppBar) findViewById(R.id.app_bar);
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

        ImageView avatarImage = (ImageView)findViewById(R.id.ivUserAvatar);
        timezoneEdit = (EditText)findViewById(R.id.setup_child_timezone_edit);
        // Prefilling with the default zone lets the user continue without ever opening the picker.
        selectedTimezone = TimeZone.getDefault().getID();
        timezoneEdit.setText(selectedTimezone);

        int avatarSize = getResources().getDimensionPixelOffset(R.dimen.profile_image_size);

        temporaryChildPhoto = getIntent().getStringExtra("paramTemporaryChildPhoto");
        imageUploadSuccess = getIntent().getBooleanExtra("paramImageUploadSuccess", false);
        // True means the photo is a local file path; otherwise the reference goes to loadAvatar as
        // is.
        if(imageUploadSuccess)
        {
            UiHelper.loadAvatarFile(this,  new File(temporaryChildPhoto), avatarSize, avatarImage);
        }
        else{
            UiHelper.loadAvatar(this, temporaryChildPhoto, avatarSize, avatarImage);
        }

        findViewById(R.id.setup_child_timezone_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimezonePicker();
            }
        });

        Button nextBtn = (Button)findViewById(R.id.btn_next);
        nextBtn.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedTimezone == null){
                    return;
                }

                if(SetupToyAfterBlinkupActvity.setupParams != null)
                {
                    SetupToyAfterBlinkupActvity.setupParams.setTimezone(selectedTimezone);
                }

                // Only paramModal and paramChildSetup are passed on; the photo extras stop at this
                // step.
                Intent intent = new Intent(SetupChildTimezoneActivity.this, EditRecordActivity.class);
                intent.putExtra("paramModal", true);
                intent.putExtra("paramChildSetup", true);
                startActivity(intent);
                finish();
            }
        });
    }

    private void showTimezonePicker()
    {
        final String[] timezoneIds = TimeZone.getAvailableIDs();
        // The search runs only until an index is known. If the default ID is not among the
        // available IDs, selectedIndex stays -1, the dialog opens with nothing checked, and the
        // search repeats on the next opening.
        if(selectedIndex == -1) {
            for(int i = 0; i < timezoneIds.length; i++) {
                if(timezoneIds[i].equalsIgnoreCase(TimeZone.getDefault().getID())) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        // The row listener is null, so tapping a row only moves the check mark. The choice is read
        // when OK is pressed.
        new AlertDialog.Builder(this).setTitle(R.string.select_timezone)
                .setSingleChoiceItems(timezoneIds, selectedIndex, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing the checked position carries the last pick across openings. For
                        // example, choosing the row at index 5 stores 5, so the next dialog opens
                        // with that row checked.
                        selectedIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                        // A negative position means no row is checked. This happens when the
                        // dialog opened at -1 and OK was pressed without a choice, and then the
                        // previous zone is kept.
                        if(selectedIndex < 0){
                            return;
                        }
                        String selected = timezoneIds[selectedIndex];
                        timezoneEdit.setText(selected);
                        selectedTimezone = selected;
                    }
                })
                .show();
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
            public void onClick(View v) {
                dialog.dismiss();
                // Discarding setupParams drops the device and child data gathered so far before
                // this step closes.
                SetupToyAfterBlinkupActvity.setupParams = null;
                finish();
            }
        });
        Button cancelButton = (Button)confirmationView.findViewById(R.id.button_cancel);
        cancelButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
