/*
 * Edits one kid's profile: the kid is looked up in Realm by the id passed in the intent, shown in
 * a form, and each change is saved to the server. Every picker and field writes into one shared
 * Requests.UpdateKidParams and then calls saveKid, which sends it through ToymailApi2.updateKid. A
 * failed save reloads the form from the stored kid and starts a new params object. The toy row is
 * rebuilt from the kid's toys by refreshToys, which also subscribes a Realm change listener that
 * onDestroy detaches. onCreate's order matters: the kid must exist before createUpdateParams,
 * views must be bound before populateFields, and the sleep and wake bounds are set after the
 * fields are filled.
 */
package com.calmemex.toymail.settings;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ApiError;
import com.calmemex.toymail.api.support.Requests;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Toy;
import com.calmemex.toymail.util.FontsHolder.Fonts;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.download.PhotoUploadTask;
import com.calmemex.toymail.util.widget.AudioPlayerWidget;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EditKidActivity extends BaseKidActivity implements View.OnClickListener, PhotoUploadTask.UploadListener {
    /**
     * Avatar size in pixels. It is set in populateFields and also read by refreshToys when it
     * reloads the avatar.
     */
    private int photoSize;
    private TextView birthdayValue, wakeTimeValue, sleepTimeValue, timezoneValue, volumeValue;
    private DatePickerDialog datePicker;
    private TimePickerDialog sleepTimePicker;
    private TimePickerDialog wakeTimePicker;
    private Kid kid;
    /**
     * -1 means the kid's zone has not been looked up yet. After a pick it holds the chosen
     * position, so the next dialog opens with that zone checked.
     */
    private int timezoneIndex = -1;
    /**
     * Same scheme as timezoneIndex, over the three volume labels.
     */
    private int volumeIndex = -1;
    /**
     * Sleep and wake times in 24-hour form. They stay at -1 until initSleepTime and initWakeTime
     * run at the end of onCreate. Each picker's listener checks its pick against the other pair.
     */
    private int sleepHour = -1;
    private int sleepMinute = -1;
    private int wakeHour = -1;
    private int wakeMinute = -1;
    /**
     * Set only when the app bar saves a new name. saveKid's success then leaves for the home
     * screen. A failed save clears it again.
     */
    private boolean nameChanged;
    private ImageView photoView;
    private EditText nameField;
    private Button deleteButton;
    private String kidId;
    private AudioPlayerWidget namePlayer;
    /**
     * Collects every edited field. It is recreated only after a failed save or when the kid is
     * fetched again, not after a successful save.
     */
    private Requests.UpdateKidParams updateParams;
    private AlertDialog progressDialog;
    private Switch pickupSwitch;
    /**
     * The toy results the listener is attached to, kept so it can be detached when the kid returns
     * other results or the screen is destroyed.
     */
    private RealmResults<Toy> observedToys;
    /**
     * Rebuilds the toy row whenever the observed toy results change.
     */
    RealmChangeListener<RealmResults<Toy>> toysChangeListener = new RealmChangeListener<RealmResults<Toy>>() {
        @Override
        public void onChange(RealmResults<Toy> ts) {
            refreshToys();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_kid);
        ((ToymailAppBar) findViewById(R.id.app_bar)).setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {
                // The app bar's right button saves the name only if it differs from the stored
                // one. Otherwise it goes straight home.
                String name = nameField.getText().toString();
                // The comparison is case-sensitive, so changing only the case of the name (for
                // example "anna" to "Anna") is saved as well.
                if (!name.equals(kid.getName())) {
                    nameChanged = true;
                    updateParams.setName(name);
                    saveKid();
                } else goToHome();
            }
        });
        // The kid id comes from the launching intent and is used again later to look the kid up
        // after the object stops being valid.
        kidId = getIntent().getStringExtra("KidDetailBundleParamKidId");
        kid = Toymail.realm.where(Kid.class).equalTo("id", kidId).findFirst();
        createUpdateParams();
        bindViews();
        applyTypefaces();
        populateFields();
        refreshToys();
        initSleepTime();
        initWakeTime();
    }

    @Override
    protected String getPhotoOwnerId() {
        return kid.getId();
    }

    private void refreshToys() {
        // The Realm object can stop being valid, for example after the kid is deleted. It is
        // looked up again by id, and if it is still missing the views are left as they are.
        if (kid == null || !kid.isValid()) {
            kid = Toymail.realm.where(Kid.class).equalTo("id", kidId).findFirst();
            if (kid == null || !kid.isValid()) {
                return;
            }
        }
        LinearLayout layout = findViewById(R.id.toy_container);
        // The last child of the container is kept, only the toy views are rebuilt
        layout.removeViews(0, layout.getChildCount() - 1);
        RealmResults<Toy> toys = kid.getToys();
        // Only results that are no longer the current ones are detached, so the listener ends up
        // on the kid's current toy results.
        if (observedToys != null && observedToys != toys) {
            observedToys.removeChangeListener(toysChangeListener);
        }
        observedToys = toys;
        observedToys.addChangeListener(toysChangeListener);
        // Each toy view is inserted at index i, ahead of the kept last child, so toys appear in
        // list order before it.
        int i = 0;
        for (Toy toy : kid.getToys()) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.kid_toy_image_size),
                    getResources().getDimensionPixelOffset(R.dimen.kid_toy_image_size));
            View v = View.inflate(this, R.layout.toy_view, null);
            // Margins are raw pixels, not density-scaled.
            layoutParams.setMargins(7, 0, 7, 0);
            v.setLayoutParams(layoutParams);

            ImageView imageView = v.findViewById(R.id.toy_image);
            imageView.setImageDrawable(UiHelper.bigDeviceIcon(toy.getModel()));
            imageView.setOnClickListener(this);
            // The toy id travels in the tag. onClick's toy_image case reads it to know which toy
            // to remove.
            imageView.setTag(toy.getId());
            layout.addView(v, i);
            i++;
        }
        // The avatar is reloaded here too, which is how onUploadSuccess shows a newly uploaded
        // photo.
        UiHelper.loadAvatar(this, kid.getPhoto(), photoSize, photoView);
    }

    /**
     * Every clickable item routes to this activity's onClick. The name field uses the editor
     * action listener instead.
     */
    private void bindViews() {
        nameField = findViewById(R.id.edit_kid_name);
        birthdayValue = findViewById(R.id.edit_kid_birthday_value);
        wakeTimeValue = findViewById(R.id.edit_kid_wake_time_value);
        sleepTimeValue = findViewById(R.id.edit_kid_sleep_time_value);
        timezoneValue = findViewById(R.id.edit_kid_timezone_value);
        volumeValue = findViewById(R.id.edit_kid_volume_value);
        deleteButton = findViewById(R.id.edit_kid_delete_profile);
        pickupSwitch = findViewById(R.id.edit_kid_pickup_switch);
        namePlayer = findViewById(R.id.edit_kid_name_player);


        nameField.setOnEditorActionListener(editorActionListener);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.edit_kid_wake_time_item).setOnClickListener(this);
        findViewById(R.id.edit_kid_sleep_time_item).setOnClickListener(this);
        findViewById(R.id.edit_kid_volume_item).setOnClickListener(this);
        findViewById(R.id.edit_kid_birthday_item).setOnClickListener(this);
        findViewById(R.id.edit_kid_timezone_item).setOnClickListener(this);
        findViewById(R.id.edit_kid_button_add_toy).setOnClickListener(this);
        findViewById(R.id.edit_kid_button_wifi_pass).setOnClickListener(this);
        findViewById(R.id.edit_kid_button_record_nickname).setOnClickListener(this);
        findViewById(R.id.edit_kid_button_wifi_networks).setOnClickListener(this);
        findViewById(R.id.edit_kid_record).setOnClickListener(this);
        findViewById(R.id.edit_kid_button_trusted_circle).setOnClickListener(this);
    }

    /**
     * Fills the form from the stored kid. saveKid's failure path calls it again to throw away
     * edits that were shown but not saved.
     */
    private void populateFields() {
        photoSize = getResources().getDimensionPixelOffset(R.dimen.my_kid_edit_image_size);
        nameField.setText(kid.getName());
        birthdayValue.setText(UiHelper.formatDate(kid.getDob(), "dd MMMM yyyy", kid.getTimezone()));
        wakeTimeValue.setText(kid.getWakeTime());
        sleepTimeValue.setText(kid.getSleepTime());
        timezoneValue.setText(kid.getTimezone());
        volumeValue.setText(kid.getVolume());
        updateDeleteLabel();
        pickupSwitch.setChecked(kid.isNotifyOnPickup());
        // The listener is attached after setChecked, so the initial value does not trigger a
        // server call.
        pickupSwitch.setOnCheckedChangeListener(pickupListener);
        photoView = findViewById(R.id.edit_kid_photo);
        photoView.setOnClickListener(this);
        UiHelper.loadAvatar(this, kid.getPhoto(), photoSize, photoView);
        // Plays the kid's stored name recording. onActivityResult swaps in a new local file after
        // recording.
        namePlayer.setUrl(kid.getRecord());
    }

    private void updateDeleteLabel() {
        // Reads the name from the stored kid, so saveKid refreshes the label after each successful
        // save.
        deleteButton.setText(getString(R.string.deleteAccount, kid.getName()).toUpperCase());
    }

    private void applyTypefaces() {
        Typeface blackTypeface = Fonts.getBlackTypeface();
        TextView trustedCircleButton = findViewById(R.id.edit_kid_button_trusted_circle);
        trustedCircleButton.setTypeface(blackTypeface);
        Typeface mediumTypeface = Fonts.getMediumTypeface();
        Typeface regularTypeface = Fonts.getRegularTypeface();
        nameField.setTypeface(regularTypeface);
        birthdayValue.setTypeface(regularTypeface);
        wakeTimeValue.setTypeface(regularTypeface);
        sleepTimeValue.setTypeface(regularTypeface);
        timezoneValue.setTypeface(regularTypeface);
        volumeValue.setTypeface(regularTypeface);
        deleteButton.setTypeface(blackTypeface);

        TextView tv = findViewById(R.id.edit_kid_birthday_label);
        tv.setTypeface(mediumTypeface);

        tv = findViewById(R.id.edit_kid_wake_time_label);
        tv.setTypeface(mediumTypeface);

        tv = findViewById(R.id.edit_kid_sleep_time_label);
        tv.setTypeface(mediumTypeface);

        tv = findViewById(R.id.edit_kid_timezone_label);
        tv.setTypeface(mediumTypeface);

        tv = findViewById(R.id.edit_kid_pickup_label);
        tv.setTypeface(mediumTypeface);

        tv = findViewById(R.id.edit_kid_volume_label);
        tv.setTypeface(mediumTypeface);

        Button wifiPass = findViewById(R.id.edit_kid_button_wifi_pass);
        wifiPass.setTypeface(blackTypeface);

        Button recordNick = findViewById(R.id.edit_kid_button_record_nickname);
        recordNick.setTypeface(blackTypeface);

        Button wifiNetworks = findViewById(R.id.edit_kid_button_wifi_networks);
        wifiNetworks.setTypeface(blackTypeface);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. All toy images share one id and are told apart by their tag.
        switch (v.getId()) {
            case R.id.edit_kid_photo:
                launchImageSelect();
                break;
            case R.id.edit_kid_birthday_item:
                showBirthdayPicker();
                break;
            case R.id.edit_kid_wake_time_item:
                showWakeTimePicker();
                break;
            case R.id.edit_kid_sleep_time_item:
                showSleepTimePicker();
                break;
            case R.id.edit_kid_timezone_item:
                showTimezonePicker();
                break;
            case R.id.edit_kid_volume_item:
                showVolumePicker();
                break;
            case R.id.edit_kid_delete_profile:
                showDeleteDialog();
                break;
            case R.id.edit_kid_button_wifi_pass:
                // Unlike add toy, this starts the setup flow without a kid id extra.
                startActivity(new Intent(this, SetupToyStep1Actvity.class));
                break;
            case R.id.edit_kid_button_add_toy:
                Intent addToyIntent = new Intent(this, SetupToyStep1Actvity.class);
                addToyIntent.putExtra("SetupToyParamKid", kid.getId());
                startActivity(addToyIntent);
                break;
            case R.id.edit_kid_record:
                Intent recordIntent = new Intent(this, EditRecordActivity.class);
                recordIntent.putExtra("paramUser", false);
                recordIntent.putExtra("paramChildSetup", true);
                recordIntent.putExtra("paramKidId", kid.getId());
                // Request code 30 is matched in onActivityResult to load the new recording.
                startActivityForResult(recordIntent, 30);
                break;
            case R.id.edit_kid_button_record_nickname:
                Intent intent = new Intent(this, EditRecordActivity.class);
                intent.putExtra("paramNickName", true);
                intent.putExtra("paramKidId", kidId);
                startActivity(intent);
                break;
            case R.id.edit_kid_button_wifi_networks:
                Intent networksIntent = new Intent(this, KidWifiNetworksActivity.class);
                networksIntent.putExtra("kidId", kidId);
                startActivity(networksIntent);
                break;
            case R.id.toy_image:
                showRemoveToyDialog((String) v.getTag());
                break;
            case R.id.edit_kid_button_trusted_circle:
                Intent circleIntent = new Intent(this, KidTrustedCircleActivity.class);
                circleIntent.putExtra("kidId", kidId);
                startActivity(circleIntent);
                break;
        }
    }

    @Override
    public String getPhotoUrl() {
        return kid.getPhoto();
    }

    @Override
    public void onUploadSuccess() {
        refreshToys();
    }

    @Override
    protected String getApiPath() {
        return "/v2/kid";
    }

    /**
     * The dialog is built once, from the label's text. Later opens reuse it, kept current by
     * updateTime.
     */
    private void showSleepTimePicker() {
        if (sleepTimePicker == null) {
            String time = sleepTimeValue.getText().toString();
            Date date;
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
            try {
                date = sdf.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
                // If the label cannot be parsed, the picker starts at the current time.
                date = new Date();
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date.getTime());
            // HOUR runs 0 to 11, so adding 12 for PM gives 0 to 23. For example, "09:15 pm" gives
            // 9 + 12 = 21, and "12:30 am" gives 0.
            int hour = c.get(Calendar.HOUR);
            if(c.get(Calendar.AM_PM) == Calendar.PM)
                hour += 12;
            // false asks for a 12-hour display. The callback still receives 0 to 23.
            sleepTimePicker = new TimePickerDialog(
                    this,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Sleep time must be later than the wake time
                            if (hourOfDay < wakeHour || (hourOfDay == wakeHour && minute <= wakeMinute)) return;
                            sleepHour = hourOfDay;
                            sleepMinute = minute;
                            String time = formatTime(hourOfDay, minute, sleepTimeValue);
                            // Keeps the reused dialog on the accepted value, since a rejected pick
                            // returns before this line.
                            sleepTimePicker.updateTime(hourOfDay, minute);
                            updateParams.setSleepTime(time);
                            saveKid();
                        }
                    },
                    hour,
                    c.get(Calendar.MINUTE),
                    false);
            sleepTimePicker.setTitle(R.string.select_sleep_time);
        }
        sleepTimePicker.show();
    }

    /**
     * Mirrors showSleepTimePicker, with the bound reversed.
     */
    private void showWakeTimePicker() {
        if (wakeTimePicker == null) {
            String time = wakeTimeValue.getText().toString();
            Date date;
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
            try {
                date = sdf.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date.getTime());
            int hour = c.get(Calendar.HOUR);
            if(c.get(Calendar.AM_PM) == Calendar.PM)
                hour += 12;
            wakeTimePicker = new TimePickerDialog(
                    this,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Wake time must be earlier than the sleep time
                            if (hourOfDay > sleepHour || (hourOfDay == sleepHour && minute >= sleepMinute))
                                return;
                            wakeHour = hourOfDay;
                            wakeMinute = minute;
                            String time = formatTime(hourOfDay, minute, wakeTimeValue);
                            wakeTimePicker.updateTime(hourOfDay, minute);
                            updateParams.setWakeTime(time);
                            saveKid();
                        }
                    },
                    hour,
                    c.get(Calendar.MINUTE),
                    false);
            wakeTimePicker.setTitle(R.string.select_wake_time);
        }
        wakeTimePicker.show();
    }

    /**
     * Turns a 24-hour time into the "h:mm am/pm" label, writes it into the view and returns it for
     * the request. For example, 0:05 gives "12:05 am", 12:30 gives "12:30 pm", and 21:07 gives
     * "9:07 pm". Minutes are zero-padded, hours are not.
     */
    private String formatTime(int hourOfDay, int minute, TextView view) {
        String ampm;
        if (hourOfDay > 12) {
            hourOfDay -= 12;
            ampm = "pm";
        } else if (hourOfDay == 0) {
            hourOfDay += 12;
            ampm = "am";
        } else if (hourOfDay==12) {
            ampm = "pm";
        } else {
            ampm = "am";
        }
        String mm = minute < 10 ? "0" + minute : String.valueOf(minute);
        String time = String.valueOf(hourOfDay) + ":" + mm + " " + ampm;
        view.setText(time);
        return time;
    }

    /**
     * Built once. Later opens reuse it, kept current by updateDate.
     */
    private void showBirthdayPicker() {
        if (datePicker == null) {
            Calendar c = Calendar.getInstance();
            // With no date of birth stored, the picker starts at today.
            if (kid.getDob() != null)
                c.setTime(kid.getDob());
            // Switching the zone after setting the instant makes the fields below read the date in
            // the kid's zone, the same zone the birthday label is formatted in.
            c.setTimeZone(TimeZone.getTimeZone(kid.getTimezone()));
            datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // The fresh calendar starts at now in the kid's zone.
                    Calendar c = Calendar.getInstance(TimeZone.getTimeZone(kid.getTimezone()));
                    // Only the date fields change, so the stored date of birth keeps the current
                    // time of day in the kid's time zone.
                    c.set(year, month, dayOfMonth);
                    // The label is formatted in the same zone the date was built in.
                    birthdayValue.setText(UiHelper.formatDate(c.getTime(), "dd MMMM yyyy", kid.getTimezone()));
                    datePicker.updateDate(year, month, dayOfMonth);
                    updateParams.setDob(c.getTime());
                    saveKid();
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        datePicker.show();
    }

    private void showTimezonePicker() {
        // The choices are every zone ID the platform knows.
        final String[] arr = TimeZone.getAvailableIDs();
        if (timezoneIndex == -1) {
            for (int i = 0; i < arr.length; i++) {
                // The match ignores case. If nothing matches, the index stays -1, no row is
                // checked, and the search runs again on the next open.
                if (arr[i].equalsIgnoreCase(kid.getTimezone())) {
                    timezoneIndex = i;
                    break;
                }
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.select_timezone).setSingleChoiceItems(arr, timezoneIndex, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item listener is null, so the choice is read from the list's checked
                        // position when OK is pressed.
                        timezoneIndex = ((android.app.AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // Nothing checked (the kid's zone was not in the list and none was picked):
                        // there is no zone to save.
                        if (timezoneIndex < 0) {
                            return;
                        }
                        String item = arr[timezoneIndex];
                        timezoneValue.setText(item);
                        updateParams.setTimezone(item);
                        saveKid();
                    }
                }).create();
        dialog.show();
    }

    private void showVolumePicker() {
        // The labels are shown as written and sent in lower case.
        final String[] arr = {"High", "Medium", "Low"};
        if (volumeIndex == -1) {
            for (int i = 0; i < arr.length; i++) {
                // The volume is stored lower-case ("high"), as it is sent below.
                if (arr[i].equalsIgnoreCase(kid.getVolume())) {
                    volumeIndex = i;
                    break;
                }
            }
        }
        // A stored volume that matches no label preselects "High".
        if (volumeIndex < 0) {
            volumeIndex = 0;
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.select_volume).setSingleChoiceItems(arr, volumeIndex, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        volumeIndex = ((android.app.AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // With nothing checked, OK falls back to the first label.
                        if (volumeIndex < 0) {
                            volumeIndex = 0;
                        }
                        String item = arr[volumeIndex];
                        volumeValue.setText(item);
                        updateParams.setVolume(item.toLowerCase());
                        saveKid();
                    }
                }).create();
        dialog.show();
    }

    /**
     * showDeleteDialog creates progressDialog before this runs. Both outcomes dismiss it. Only
     * success leaves the screen.
     */
    private void deleteKidOnServer() {
        ToymailApi2.deleteKid(kid.getId(), new ToymailApiCallback<Void>() {
            @Override
            public void onApiSuccess(Void response) {
                UiHelper.dismissDialog(progressDialog);
                goToHome();
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                UiHelper.dismissDialog(progressDialog);
                Toast.makeText(EditKidActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds a new params object to the current kid object. It must run again whenever the kid is
     * fetched anew, because the old params point at the old object.
     */
    private void createUpdateParams() {
        updateParams = new Requests.UpdateKidParams();
        updateParams.setKid(kid);
    }

    /**
     * Sends everything gathered in updateParams so far, not just the latest field. On failure the
     * form and params are rebuilt from the stored kid only if it is still valid, and the toast is
     * shown either way.
     */
    private void saveKid() {
        ToymailApi2.updateKid(updateParams, kid, new ToymailApiCallback<Void>() {
            @Override
            public void onApiSuccess(Void response) {
                updateDeleteLabel();
                if (nameChanged) goToHome();
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                nameChanged = false;
                if (kid != null && kid.isValid()) {
                    populateFields();
                    createUpdateParams();
                }
                Toast.makeText(EditKidActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Seeds the bounds used by the wake picker. A missing or unparsable stored time becomes the
     * current time. For example, "10:30 pm" gives 22 and 30.
     */
    private void initSleepTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
        Date date;
        try {
            date = kid.getSleepTime() != null ? sdf.parse(kid.getSleepTime()) : new Date();
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date.getTime());

        int hour = c.get(Calendar.HOUR);
        if (c.get(Calendar.AM_PM) == Calendar.PM) {
            hour += 12;
        }
        sleepHour = hour;
        sleepMinute = c.get(Calendar.MINUTE);
    }

    /**
     * Seeds the bounds used by the sleep picker, converting the same way as initSleepTime.
     */
    private void initWakeTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
        Date date;
        try {
            date = kid.getWakeTime() != null ? sdf.parse(kid.getWakeTime()) : new Date();
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date.getTime());

        int hour = c.get(Calendar.HOUR);
        if (c.get(Calendar.AM_PM) == Calendar.PM) {
            hour += 12;
        }
        wakeHour = hour;
        wakeMinute = c.get(Calendar.MINUTE);
    }

    /**
     * Uses a custom layout for a confirmation dialog. Cancel only closes it.
     */
    private void showDeleteDialog() {
        View view = View.inflate(this, R.layout.edit_kid_dialog_delete_account, null);
        ((TextView) view.findViewById(R.id.title)).setTypeface(Fonts.getBlackTypeface());
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        Button deleteButton = view.findViewById(R.id.button_delete);
        deleteButton.setTypeface(Fonts.getBlackTypeface());
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Kept in the field so deleteKidOnServer's callbacks and onDestroy can dismiss it.
                progressDialog = UiHelper.createProgressDialog(EditKidActivity.this);
                deleteKidOnServer();
            }
        });
        TextView cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setTypeface(Fonts.getBlackTypeface());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Detaching the listener stops Realm from calling refreshToys on a destroyed activity.
     */
    @Override
    public void onDestroy() {
        UiHelper.dismissDialog(progressDialog);
        if (observedToys != null) {
            observedToys.removeChangeListener(toysChangeListener);
        }
        super.onDestroy();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities stacked above an existing ToymailActivity,
     * and finish closes this one too.
     */
    private void goToHome() {
        Intent i = new Intent(this, ToymailActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Only the progress dialog and error toast are handled here. The toy row is rebuilt only
     * through refreshToys, for example from the toys change listener.
     */
    private void removeToy(String id) {
        progressDialog = UiHelper.createProgressDialog(this);
        ToymailApi2.deleteToy(id, kid.getId(), new ToymailApiCallback<Void>() {
            @Override
            public void onApiSuccess(Void response) {
                UiHelper.dismissDialog(progressDialog);
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                UiHelper.dismissDialog(progressDialog);
                Toast.makeText(EditKidActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The toy is removed only after Remove is tapped in this dialog.
     */
    private void showRemoveToyDialog(final String toyId) {
        View view = View.inflate(this, R.layout.edit_kid_dialog_remove_toy, null);
        Button removeButton = view.findViewById(R.id.buttonRemove);
        removeButton.setTypeface(Fonts.getBlackTypeface());
        Button cancelButton = view.findViewById(R.id.nav_cancel_button);
        cancelButton.setTypeface(Fonts.getBlackTypeface());
        TextView title = view.findViewById(R.id.tvTitle);
        title.setTypeface(Fonts.getMediumTypeface());
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removeToy(toyId);
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The kid may have stopped being valid while the other activity ran. It is looked up
        // again; if it is gone the screen closes, otherwise the params and form are rebuilt
        // against the new object.
        if (!kid.isValid()) {
            kid = Toymail.realm.where(Kid.class).equalTo("id", kidId).findFirst();
            if (kid == null || !kid.isValid()) {
                Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                createUpdateParams();
                populateFields();
            }
        }
        if (requestCode == 30 && resultCode == RESULT_OK) {
            // After a successful recording (request 30), the player switches to the cache file
            // with this name.
            File namerecord = new File(getCacheDir(), "namerecord.3gp");
            namePlayer.setFile(namerecord);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The keyboard's Done action saves the name without setting nameChanged, so success stays on
     * this screen. Returning false leaves the action unconsumed.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                updateParams.setName(v.getText().toString());
                saveKid();
            }
            return false;
        }
    };


    private CompoundButton.OnCheckedChangeListener pickupListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
            // Only react to user taps, not to programmatic changes
            if(button.isPressed()) {
                // Further taps are blocked until the server answers. Both outcomes re-enable the
                // switch.
                button.setClickable(false);
                ToymailApi2.setNotificationPickup(kid, isChecked, new ToymailApiCallback<Responses.Ok>() {
                    @Override
                    public void onApiSuccess(Responses.Ok response) {
                        // A reply without a true ok flag is handled as a server error through the
                        // failure path.
                        if(response != null && response.ok) {
                            // Kept on the kid, which populateFields reads when the screen opens.
                            if (kid.isValid()) {
                                // Realm changes must be made inside a write transaction.
                                Toymail.realm.beginTransaction();
                                kid.setNotifyOnPickup(isChecked);
                                Toymail.realm.commitTransaction();
                            }
                            button.setClickable(true);
                        } else {
                            onApiFailure(new ToymailApiException(ApiError.SERVER));
                        }
                    }

                    @Override
                    public void onApiFailure(ToymailApiException exception) {
                        button.setClickable(true);
                        // Puts the switch back to the state it had before the failed tap.
                        button.setChecked(!isChecked);
                        Toast.makeText(EditKidActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };
}
