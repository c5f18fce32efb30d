/*
 * Lets the user create or edit one sound reminder and choose which kids it is enabled for.
 * onCreate reads the intent extras and takes a timezone from the stored kids, then binds either
 * the passed reminder or a new default one and wires the time, date and repeat controls. Those
 * controls fill the hour and minute fields, the date dialog and the bound reminder's repeat, and
 * saveReminder reads all three. A save calls the create or update API and stores the returned id
 * in savedReminderId. applyKidSelections then sends one enable or disable request per toggled kid,
 * mirrors the change into Realm and finishes with RESULT_OK.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.cloudapps.adapters.KidSoundReminderSwitchAdapter;
import com.calmemex.toymail.cloudapps.listeners.SwitchListener;
import com.calmemex.toymail.databinding.ActivityAppletSoundReminderScheduleBinding;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Reminder;
import com.calmemex.toymail.model.util.RealmString;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.TimeZoneShifter;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import io.realm.RealmResults;

/**
 * The activity is also the SwitchListener for the kid list, so switch toggles end up in
 * kidSelections and are only sent after a save succeeds.
 */
public class SetSoundReminderActivity extends AppCompatActivity implements SwitchListener {
    TimePickerDialog timePickerDialog;
    DatePickerDialog datePickerDialog;
    /**
     * Created only when at least one Kid exists in Realm; otherwise it stays null and
     * applyKidSelections finishes right after the save.
     */
    LinkedHashMap<Kid, Boolean> kidSelections;
    Reminder reminder;

    ActivityAppletSoundReminderScheduleBinding binding;

    String appletName;
    private String reminderType;
    private String audioFileName;
    private String savedReminderId;

    /**
     * hour and minute stay -1 until showTime runs; hour holds the 24-hour value, 0 to 23, and
     * saveReminder reads both.
     */
    private int hour = -1;
    private int minute = -1;
    /**
     * -1 means the preselected repeat option has not been worked out yet; onClickSelect resolves
     * it once and later choices overwrite it.
     */
    int repeatIndex = -1;

    /**
     * Stays -1 when an audio file name was passed or the audio_resource extra is absent; it is
     * sent unchanged to createReminder.
     */
    private int audioResource = -1;
    /**
     * Cleared only when an existing reminder with an applet is bound; it picks the create or the
     * update branch in saveReminder.
     */
    private boolean isNewReminder = true;

    /**
     * Holds a timezone id, used to format the date label, seed the date dialog and shift the saved
     * time.
     */
    String timezone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this,
                R.layout.activity_applet_sound_reminder_schedule);

        appletName = getIntent().getStringExtra("cloud_applet");
        reminderType = getIntent().getStringExtra("reminder_type");
        audioFileName = getIntent().getStringExtra("audio_file_name");

        // Without an audio file, fall back to a bundled audio resource
        if (audioFileName == null) {
            audioResource = getIntent().getIntExtra("audio_resource", -1);
        }

        reminder = getIntent().getParcelableExtra("reminder");

        // The timezone comes from the first Kid found, whoever its parent is, while the switch
        // list below keeps only the current user's kids.
        if (Toymail.realm.where(Kid.class).findFirst() != null) {
            timezone = Toymail.realm.where(Kid.class).findFirst().getTimezone();
            kidSelections = new LinkedHashMap<Kid, Boolean>();
            // An extra-less caller can pass just a reminder; its applet then names the applet for
            // the default name, the goodnight room checks and the create call.
            if (reminder != null && appletName == null) {
                appletName = reminder.getApplet();
            }

            if (reminder == null) {
                setupKidsList(appletName, reminderType);
            } else {
                // For an existing reminder the kid list is built from the reminder's stored applet
                // and type, and only after that is its type replaced by the reminder_type extra.
                setupKidsList(reminder.getApplet(), reminder.getType());
                reminder.setType(reminderType);
            }
        } else {
            // No kid stored: use the phone's timezone
            timezone = TimeZone.getDefault().getID();
            if (reminder != null && appletName == null) {
                appletName = reminder.getApplet();
            }
            binding.toymailersEnableList.setVisibility(View.GONE);
        }

        // A passed reminder counts as existing only if it has an applet; otherwise it is dropped
        // and a fresh default Reminder is bound instead.
        if (reminder != null && reminder.getApplet() != null) {
            binding.setReminder(reminder);
            binding.deleteText.setVisibility(View.VISIBLE);
            isNewReminder = false;
            reminderType = reminder.getType();
            binding.scheduleDate.setText(
                    UiHelper.formatDate(binding.getReminder().getDatetime(), "MM-dd-yyyy", timezone)
            );
        } else {
            reminder = new Reminder();
            setDefaultReminder();
            // Runs after setDefaultReminder, so "Daily" replaces the default_repeat_selection
            // string it just set.
            reminder.setRepeat("Daily");
            binding.setReminder(reminder);

            /**
             * If the reminderType was "reminder-new" when arriving here,
             * we change it for a "reminder-user-" + UUID.
             */
            if ("reminder-new".equals(reminderType)) {
                reminderType = "reminder-user-" + UUID.randomUUID().toString();
            }
        }

        // The reminder must be bound before this point, because both picker setups read its
        // datetime. setupTimePicker also fills hour and minute, and updateScheduleViews runs after
        // it so the goodnight room label replaces the time that showTime wrote.
        setupTimePicker();
        setupDatePicker();
        setupRepeatField();

        applyFonts();
        updateScheduleViews();
        bindListeners();
    }

    private void bindListeners() {
        // Back and right app bar buttons both just finish, so unsaved edits are discarded without
        // a result.
        binding.button.setOnClickListener(view -> saveReminder());

        binding.appBar.setListener(
                new ToymailAppBar.NavigationListener() {
                    @Override
                    public void onBackClicked() {
                        finish();
                    }

                    @Override
                    public void onRightClicked() {
                        finish();
                    }
                }
        );

        binding.deleteText.setOnClickListener(view -> {
            // Marks a request as running and hides the delete label; both are reverted on failure
            // or on a not-ok response.
            binding.setSwitchOn(true);
            binding.deleteText.setVisibility(View.GONE);
            ToymailApi2.deleteReminder(reminder.getId(), new ToymailApiCallback() {
                @Override
                public void onApiSuccess(Object result) {
                    onReminderDeleted((Responses.Ok) result);
                }

                public void onReminderDeleted(Responses.Ok ok) {
                    // A null or not-ok response is treated like a failure but shows no toast; only
                    // an ok response returns RESULT_OK and closes.
                    if (ok == null || !ok.ok) {
                        binding.setSwitchOn(false);
                        binding.deleteText.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(
                                SetSoundReminderActivity.this,
                                "Reminder was deleted.",
                                Toast.LENGTH_SHORT
                        ).show();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                @Override
                public void onApiFailure(ToymailApiException e) {
                    binding.setSwitchOn(false);
                    binding.deleteText.setVisibility(View.VISIBLE);
                    Toast.makeText(
                            SetSoundReminderActivity.this,
                            getString(R.string.networkErrorShort),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            });
        });
    }

    private void setupKidsList(String appletName, String reminderType) {
        // Lists only kids whose parent id equals the current user's id; the adapter also receives
        // the activity, the applet name and the reminder type.
        RealmResults<Kid> realmResults = Toymail.realm.where(Kid.class)
                .equalTo("parent", Toymail.currentUser.getId())
                .findAll();

        KidSoundReminderSwitchAdapter adapter =
                new KidSoundReminderSwitchAdapter(realmResults, this, appletName, reminderType);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so the list does not scroll on its own inside the screen.
        binding.recyclerView.setNestedScrollingEnabled(false);
        binding.recyclerView.setAdapter(adapter);
    }

    private void setDefaultReminder() {
        // Calendar.getInstance keeps today's date and the current seconds and milliseconds; only
        // hour and minute are overwritten below.
        Calendar reminderTime = Calendar.getInstance();

        switch (appletName) {
            case "cloud-remind-waketime":
                reminder.setName(getString(R.string.waketime_applet_toolbar_title));
                // The waketime applet defaults to 9:00; bedtime, goodnight room and any other
                // applet default to 21:00.
                reminderTime.set(Calendar.HOUR_OF_DAY, 9);
                reminderTime.set(Calendar.MINUTE, 0);
                break;

            case "cloud-remind-bedtime":
                reminder.setName(getString(R.string.bedtime_applet_toolbar_title));
                reminderTime.set(Calendar.HOUR_OF_DAY, 21);
                reminderTime.set(Calendar.MINUTE, 0);
                break;

            case "cloud-remind-goodnightroom":
                reminder.setName(getString(R.string.goodnight_room_applet_toolbar_title));
                reminderTime.set(Calendar.HOUR_OF_DAY, 21);
                reminderTime.set(Calendar.MINUTE, 0);
                break;

            default:
                // This runs before "reminder-new" is swapped for a UUID type, so such a reminder
                // is named from the string resource "reminder_new".
                reminder.setName(getStringResource(reminderType));
                reminderTime.set(Calendar.HOUR_OF_DAY, 21);
                reminderTime.set(Calendar.MINUTE, 0);
        }

        reminder.setRepeat(getString(R.string.default_repeat_selection));
        reminder.setDatetime(reminderTime.getTime());
    }

    final void saveReminder() {
        binding.setSwitchOn(true);
        Calendar c = Calendar.getInstance();
        // The day comes from the date dialog's picker and the time from the hour and minute
        // fields. The Calendar starts in the device zone and keeps the current seconds and
        // milliseconds, and the result is then passed to TimeZoneShifter with the timezone id.
        c.set(datePickerDialog.getDatePicker().getYear(), datePickerDialog.getDatePicker().getMonth(),
                datePickerDialog.getDatePicker().getDayOfMonth(), hour, minute);
        Date reminderTime = TimeZoneShifter.shiftToTimeZone(c.getTime(), timezone);

        if (isNewReminder) {
            // New reminders send the name label's text and the repeat label lowercased, plus both
            // audio values; only one of them was read from the intent.
            ToymailApi2.createReminder(
                    binding.scheduleName.getText().toString(),
                    appletName,
                    reminderType,
                    reminderTime,
                    binding.scheduleRepeat.getText().toString().toLowerCase(),
                    audioFileName,
                    audioResource,
                    new ToymailApiCallback() {
                        @Override
                        public void onApiSuccess(Object result) {
                            onReminderSaved((Reminder) result);
                        }

                        public void onReminderSaved(Reminder reminder) {
                            // A null result leaves savedReminderId as it was, which is null on a
                            // first save, and the kid requests still go out.
                            if (reminder != null) {
                                savedReminderId = reminder.getId();
                            }
                            applyKidSelections();
                        }

                        @Override
                        public void onApiFailure(ToymailApiException e) {
                            Toast.makeText(
                                    SetSoundReminderActivity.this,
                                    getString(R.string.networkErrorShort),
                                    Toast.LENGTH_SHORT
                            ).show();
                            binding.setSwitchOn(false);
                        }
                    }
            );

        } else {
            // Hidden while the update runs; each update failure handler shows it again.
            binding.deleteText.setVisibility(View.GONE);

            // Only the goodnight room applet sends its type and audio file name on update; other
            // applets update just name, time and repeat.
            if (reminder.getApplet().equals("cloud-remind-goodnightroom")) {
                ToymailApi2.updateReminderWithSound(
                        binding.getReminder().getId(),
                        binding.getReminder().getName(),
                        binding.getReminder().getType(),
                        audioFileName,
                        reminderTime,
                        binding.getReminder().getRepeat(),
                        new ToymailApiCallback() {
                            @Override
                            public void onApiSuccess(Object result) {
                                onReminderSaved((Reminder) result);
                            }

                            public void onReminderSaved(Reminder reminder) {
                                if (reminder != null) {
                                    savedReminderId = reminder.getId();
                                }
                                applyKidSelections();
                            }

                            @Override
                            public void onApiFailure(ToymailApiException e) {
                                Toast.makeText(
                                        SetSoundReminderActivity.this,
                                        getString(R.string.networkErrorShort),
                                        Toast.LENGTH_SHORT
                                ).show();
                                binding.setSwitchOn(false);
                                binding.deleteText.setVisibility(View.VISIBLE);
                            }
                        }
                );

            } else {
                ToymailApi2.updateReminder(
                        binding.getReminder().getId(),
                        binding.getReminder().getName(),
                        reminderTime,
                        binding.getReminder().getRepeat(),
                        new ToymailApiCallback() {
                            @Override
                            public void onApiSuccess(Object result) {
                                onReminderSaved((Reminder) result);
                            }

                            public void onReminderSaved(Reminder reminder) {
                                if (reminder != null) {
                                    savedReminderId = reminder.getId();
                                }
                                applyKidSelections();
                            }

                            @Override
                            public void onApiFailure(ToymailApiException e) {
                                Toast.makeText(
                                        SetSoundReminderActivity.this,
                                        getString(R.string.networkErrorShort),
                                        Toast.LENGTH_SHORT
                                ).show();
                                binding.setSwitchOn(false);
                                binding.deleteText.setVisibility(View.VISIBLE);
                            }
                        }
                );
            }

        }
    }

    private void applyKidSelections() {
        // Null happens when no kids were stored and empty when no switch was toggled; either way
        // the save alone counts as success.
        if (kidSelections == null || kidSelections.isEmpty()) {
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        }

        // One request per toggled kid, sent in the map's order. Each success handler finishes the
        // activity, so the first success closes the screen while the other responses are still
        // handled as they arrive.
        for (Map.Entry<Kid, Boolean> entry : kidSelections.entrySet()) {
            setKidReminder(entry.getKey().getId(), entry.getValue());
        }
    }

    private void setKidReminder(final String kidId, final boolean enabled) {
        ToymailApi2.setKidReminderEnabled(kidId, savedReminderId, enabled, new ToymailApiCallback() {
            @Override
            public void onApiSuccess(Object result) {
                onKidReminderSaved((Responses.Ok) result);
            }

            public void onKidReminderSaved(Responses.Ok ok) {
                // Wraps the saved reminder id in a RealmString so it can be added to or removed
                // from the kid's cloudReminderApplets list.
                RealmString id = new RealmString();
                Kid kid = Toymail.realm.where(Kid.class).equalTo("id", kidId).findFirst();

                id.setString(savedReminderId);
                // The transaction opens and commits even when the kid is no longer found, in which
                // case nothing is written.
                Toymail.realm.beginTransaction();

                if (kid != null && kid.isValid()) {
                    if (enabled) {
                        kid.getCloudReminderApplets().add(id);
                    } else {
                        kid.getCloudReminderApplets().remove(id);
                    }
                }

                Toymail.realm.commitTransaction();

                binding.setSwitchOn(false);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onApiFailure(ToymailApiException e) {
                Toast.makeText(
                        SetSoundReminderActivity.this,
                        getString(R.string.networkErrorShort),
                        Toast.LENGTH_SHORT
                ).show();
                binding.setSwitchOn(false);
                // The delete label is restored only when the bound reminder has an id.
                if (reminder.getId() != null) {
                    binding.deleteText.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void updateScheduleViews() {
        // For the goodnight room the time label shows a fixed string and the name field cannot be
        // focused or clicked.
        if (appletName.equals("cloud-remind-goodnightroom")) {
            // disable name change for goodnight_room
            binding.scheduleSleepTime.setText(R.string.goodnight_room_time);
            binding.scheduleName.setFocusable(false);
            binding.scheduleName.setClickable(false);
            binding.scheduleName.setSelected(false);
        }

        // The label shows the bound reminder's date formatted as MM-dd-yyyy in the timezone.
        binding.scheduleDate.setText(
                UiHelper.formatDate(binding.getReminder().getDatetime(), "MM-dd-yyyy", timezone)
        );
    }

    private void setupDatePicker() {
        // The listener is built by SoundReminderToggleListener from this activity.
        binding.scheduleDate.setOnClickListener(SoundReminderToggleListener.create(this));

        // The dialog is created once, and saveReminder reads the chosen day from it.
        if (datePickerDialog == null) {
            Calendar c = Calendar.getInstance();
            c.setTime(binding.getReminder().getDatetime());
            TimeZone targetTimeZone = TimeZone.getTimeZone(timezone);
            // Setting the zone after the time makes the fields below read in that zone. For
            // example, 02:00 UTC on the 5th, read in a zone five hours behind, gives the 4th, so
            // the dialog opens on the 4th.
            c.setTimeZone(targetTimeZone);

            datePickerDialog = new DatePickerDialog(
                    this,
                    SoundReminderDateListener.create(this),
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)
            );
        }

        datePickerDialog.setTitle("SET DATE");
    }

    /**
     * The date picked in the date dialog.
     */
    void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // Built in the timezone, so formatting in that same zone shows exactly the picked day; the
        // time of day stays at now.
        Calendar selected = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        selected.set(year, month, dayOfMonth);
        binding.scheduleDate.setText(
                UiHelper.formatDate(selected.getTime(), "MM-dd-yyyy", timezone)
        );
        // Keeps the dialog's picker on the chosen date, since saveReminder reads the date from
        // that picker.
        datePickerDialog.updateDate(year, month, dayOfMonth);
    }

    /**
     * The date label's click: shows the date dialog.
     */
    void toggleSelectedDay(View view) {
        // setupDatePicker creates the dialog in onCreate, before the label can be clicked.
        datePickerDialog.show();
    }

    private void setupTimePicker() {
        binding.scheduleSleepTime.setOnClickListener(view -> {
            // The goodnight room time can't be changed
            if (appletName.equals("cloud-remind-goodnightroom")) {
                UiHelper.showTitledMessageDialog(this, R.string.goodnight_room_select_time_error_title,
                        R.string.goodnight_room_select_time_error_message);
            } else {
                // The dialog is created further down in this same method, before any click can
                // arrive.
                timePickerDialog.show();
            }
        });

        if (timePickerDialog == null) {
            Date date = (binding.getReminder().getDatetime() != null) ?
                    binding.getReminder().getDatetime() : new Date();

            // Read in the device's default zone, unlike the date dialog, which uses the timezone
            // field.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date.getTime());

            // Calendar.HOUR runs 0 to 11 and AM_PM is 1 after noon, so adding 12 gives a 24-hour
            // value. For example, 9:30 pm gives HOUR 9 with PM, which becomes 21.
            int hour = cal.get(Calendar.HOUR);

            if (cal.get(Calendar.AM_PM) == 1) {
                hour += 12;
            }

            // Seeds the hour and minute fields and the label before any user input, so a save
            // without touching the time keeps the reminder's time.
            showTime(hour, cal.get(Calendar.MINUTE), binding.scheduleSleepTime);


            timePickerDialog = new TimePickerDialog(
                    this,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                            showTime(hour, minute, binding.scheduleSleepTime);
                            // The picker opens in 12-hour mode, but onTimeSet reports hour as 0 to
                            // 23, which is what showTime expects.
                            timePickerDialog.updateTime(hour, minute);
                        }
                    },
                    hour,
                    cal.get(Calendar.MINUTE),
                    false
            );

            timePickerDialog.setTitle(R.string.select_sleep_time);
        }
    }

    private void setupRepeatField() {
        // The listener is built by SoundReminderClickListener from this activity.
        binding.scheduleRepeat.setOnClickListener(SoundReminderClickListener.create(this));
    }

    /**
     * The repeat label's click: lets the user select how often the reminder repeats.
     */
    void onClickSelect(View view) {
        String[] repeatOptions = getResources().getStringArray(R.array.schedule_repeat_array);
        // Preselect the option matching the reminder's current repeat value
        if (repeatIndex == -1) {
            for (int i = 0; i < repeatOptions.length; i++) {
                // The compare ignores case, so the seeded "Daily" matches an option spelled with
                // any case.
                if (UiHelper.equalsNullSafe(repeatOptions[i].toLowerCase(),
                        binding.getReminder().getRepeat().toLowerCase())) {
                    repeatIndex = i;
                    break;
                }
            }
        }
        // With no matching option, the first one is preselected.
        if (repeatIndex < 0) {
            repeatIndex = 0;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_volume)
                .setSingleChoiceItems(repeatOptions, repeatIndex, null)
                .setPositiveButton(R.string.ok, SoundReminderChoiceListener.create(this, repeatOptions))
                .show();
    }

    /**
     * The repeat dialog's OK: stores the checked one of the choices.
     */
    void soundSelectedFromLibrary(String[] choices, DialogInterface dialog, int which) {
        // Reads the checked row from the dialog's list; -1, meaning nothing checked, falls back to
        // the first option.
        repeatIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        if (repeatIndex < 0) {
            repeatIndex = 0;
        }
        String repeat = choices[repeatIndex];
        binding.scheduleRepeat.setText(repeat);
        // The bound reminder's repeat is what the update calls send, while createReminder reads
        // the label text set just above.
        binding.getReminder().setRepeat(repeat);
    }

    private String showTime(int h, int m, TextView view) {
        // The fields keep the 24-hour input before h is converted for display.
        hour = h;
        minute = m;
        String amPm = "";

        // 13 to 23 becomes pm minus 12, 0 becomes 12 am, 12 stays 12 pm, and 1 to 11 stay am. For
        // example, h=0, m=5 shows "12:05 am", and h=21, m=0 shows "9:00 pm".
        if (h > 12) {
            h -= 12;
            amPm = "pm";
        } else if (h == 0) {
            h += 12;
            amPm = "am";
        } else if (h == 12) {
            amPm = "pm";
        } else {
            amPm = "am";
        }

        // This local shadows the minute field, which was already set above.
        String minute = "";
        if (m < 10) {
            minute = "0" + m;
        } else {
            minute = String.valueOf(m);
        }

        String time = String.valueOf(h) + ":" + minute + " " + amPm;
        view.setText(time);

        return time;
    }

    private void applyFonts() {
        // Regular weight for the four text fields, medium for the save button and black for the
        // delete label.
        binding.scheduleRepeat.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        binding.scheduleSleepTime.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        binding.scheduleDate.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        binding.scheduleName.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        binding.button.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        binding.deleteText.setTypeface(FontsHolder.Fonts.getBlackTypeface());
    }

    @Override
    public void onSwitchChanged(SwitchCompat kidSwitch, Kid kid, String appId, boolean value) {
        // Null or no longer valid Realm kids are ignored.
        if (kid == null || !kid.isValid()) {
            return;
        }

        if (kidSelections.containsKey(kid)) {
            // Removing before putting moves a re-toggled kid to the end of the LinkedHashMap,
            // since a plain put on an existing key keeps its old position. The request order thus
            // follows the latest toggles.
            kidSelections.remove(kid);
            kidSelections.put(kid, value);
        } else {
            kidSelections.put(kid, value);
        }
    }

    private String getStringResource(String name) {
        String packageName = getPackageName();
        // Dashes become underscores, so "cloud-remind-x" looks up the string resource
        // cloud_remind_x. An unknown name gives id 0, and getString then throws
        // Resources.NotFoundException.
        int resId = getResources().getIdentifier(name.replace("-", "_"), "string", packageName);
        return getString(resId);
    }
}
