/*
 * A toy-setup screen that asks for the child's birth date and passes it on to
 * SetupChildTimezoneActivity. It shows the child's photo from the path handed in by the previous
 * screen, and relays that path and the upload flag unchanged. Tapping the date field opens a
 * DatePickerDialog that is created on first use, and its result is stored in birthDate and shown
 * as text. Next proceeds only once a date is chosen, writing it into the shared setupParams when
 * those exist. Back asks whether to abandon setup and clears setupParams if confirmed.
 */
package com.calmemex.toymail.settings;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SetupChildBirthdayActivity extends AppCompatActivity {

    /**
     * Photo path from the "paramTemporaryChildPhoto" extra, forwarded as-is to the next screen.
     */
    private String temporaryPhotoPath = "";
    /**
     * Decides how the photo path is loaded, and is also forwarded to the next screen.
     */
    private boolean imageUploadSuccess = false;
    private EditText birthdayField;
    private Date birthDate;
    private DatePickerDialog birthdayPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_child_birthday);

        EditText tv = (EditText) findViewById(R.id.setup_child_birthday_edit);
        tv.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        birthdayField = (EditText) findViewById(R.id.setup_child_birthday_edit);

        ImageView avatarImg = (ImageView) findViewById(R.id.ivUserAvatar);

        ((ToymailAppBar) findViewById(R.id.app_bar)).setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                onBackPressed();
            }

            @Override
            public void onRightClicked() {

            }
        });

        int avatarSize = getResources().getDimensionPixelOffset(R.dimen.profile_image_size);
        temporaryPhotoPath = getIntent().getStringExtra("paramTemporaryChildPhoto");
        imageUploadSuccess = getIntent().getBooleanExtra("paramImageUploadSuccess", false);

        // When the upload flag is set, the string is treated as a local file. Otherwise it goes to
        // loadAvatar as it stands.
        if (imageUploadSuccess) {
            UiHelper.loadAvatarFile(this, new File(temporaryPhotoPath), avatarSize, avatarImg);
        } else {
            UiHelper.loadAvatar(this, temporaryPhotoPath, avatarSize, avatarImg);
        }

        findViewById(R.id.setup_child_birthday_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker is created once and reused
                if (birthdayPicker == null) {
                    // The first time the picker opens, it starts on today's date.
                    Calendar userAge = Calendar.getInstance();
                    birthdayPicker = new DatePickerDialog(SetupChildBirthdayActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar newDate = Calendar.getInstance();
                            // DatePicker's month is zero-based, like Calendar's, so it passes
                            // straight through. The time of day stays at the current time. The
                            // text shows a two-digit day, the full month name and a four-digit
                            // year.
                            newDate.set(year, monthOfYear, dayOfMonth);
                            birthDate = newDate.getTime();
                            birthdayField.setText(UiHelper.formatDate(newDate.getTime(), "dd MMMM yyyy", TimeZone.getDefault().getID()));
                            // Keeps the reused picker on the chosen date when it is opened again.
                            birthdayPicker.updateDate(year, monthOfYear, dayOfMonth);
                        }
                    }, userAge.get(Calendar.YEAR), userAge.get(Calendar.MONTH), userAge.get(Calendar.DAY_OF_MONTH));
                }
                birthdayPicker.show();
            }
        });

        Button nextBtn = (Button) findViewById(R.id.btn_next);
        nextBtn.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen date, Next does nothing and shows no message.
                if (birthDate != null) {
                    // If setupParams is null the date is not stored, but navigation still
                    // continues. SetupChildAwakeTimeActivity later restarts the flow when it finds
                    // setupParams null.
                    if (SetupToyAfterBlinkupActvity.setupParams != null) {
                        SetupToyAfterBlinkupActvity.setupParams.setDob(birthDate);
                    }
                    Intent intent = new Intent(SetupChildBirthdayActivity.this, SetupChildTimezoneActivity.class);
                    intent.putExtra("paramImageUploadSuccess", imageUploadSuccess);
                    intent.putExtra("paramTemporaryChildPhoto", temporaryPhotoPath);
                    startActivity(intent);
                    // finish takes this screen off the back stack, so the flow moves forward only
                    // through Next.
                    finish();
                }
            }
        });
    }


    /**
     * The same abandon confirmation as the other setup screens. OK clears setupParams and closes
     * this screen, while Cancel only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        final View abandonView = View.inflate(this, R.layout.setup_toy_dialog_abandon, null);
        TextView title = (TextView)abandonView.findViewById(R.id.title);
        title.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        final AlertDialog abandonDialog = new AlertDialog.Builder(this).setView(abandonView).create();

        Button okButton = (Button)abandonView.findViewById(R.id.button_ok);
        okButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abandonDialog.dismiss();
                SetupToyAfterBlinkupActvity.setupParams = null;
                SetupChildBirthdayActivity.this.finish();
            }
        });

        Button cancelButton = (Button)abandonView.findViewById(R.id.button_cancel);
        cancelButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abandonDialog.dismiss();
            }
        });

        abandonDialog.show();
    }

}
