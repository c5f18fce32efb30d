/*
 * Lets the user set the schedule of one cloud reminder applet for one kid, using the applet id and
 * kid id from the launching intent. onCreate loads the kid's matching Reminder from Realm or
 * builds a default one, then wires the time picker, date picker and repeat chooser. Chosen times
 * go into kidParams and the selectedHour/selectedMinute fields. The button leads to
 * updateSchedule, which runs a chain of API calls: updateKid, then createCloudReminder or
 * updateReminder, then, when the switch requires it, setKidReminderEnabled. Each step starts only
 * after the previous one succeeds, and the last step updates the kid's applet list in Realm and
 * closes the screen.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Requests;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.databinding.ActivityAppletReminderScheduleBinding;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Reminder;
import com.calmemex.toymail.model.util.RealmString;
import com.calmemex.toymail.util.AppletViewUtils;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.TimeZoneShifter;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SetProfileReminderScheduleActivity extends AppCompatActivity {
    /**
     * Raw 24-hour time that updateSchedule sends. It stays -1 until setupTimePicker sets it from
     * the stored time, and formatTime replaces it whenever the user picks a time.
     */
    private int selectedHour = -1;
    private int selectedMinute = -1;
    /**
     * Index into the repeat options array. The value -1 means the current repeat has not been
     * matched yet, so the first click on the repeat field searches for it.
     */
    int repeatIndex = -1;
    ActivityAppletReminderScheduleBinding binding;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;

    /**
     * Collects the kid fields changed on this screen (wake or sleep time) and is sent by updateKid
     * before any reminder call.
     */
    private Requests.UpdateKidParams kidParams = new Requests.UpdateKidParams();
    private Reminder reminder;
    /**
     * Id of the reminder returned by the create or update call, used by updateKidApplet. It stays
     * null if the response carries no reminder.
     */
    private String reminderId;
    private String applet;
    private String kidId;
    /**
     * Cleared when a stored reminder is found, which makes updateSchedule call updateReminder
     * instead of createCloudReminder.
     */
    private boolean isNewReminder = true;
    /**
     * Switch state captured at the end of onCreate. saveCloudApplet compares against it to decide
     * whether the enabled state must be sent.
     */
    private boolean initialChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_applet_reminder_schedule);

        applet = getIntent().getStringExtra("cloud_applet");
        kidId = getIntent().getStringExtra("kid_id");

        binding.appBar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {
                finish();
            }
        });

        // The reminder's type is the applet's type prefix followed by the kid id, so each kid has
        // at most one reminder per applet. findFirst gives null when none exists, which selects
        // the default path below.
        reminder = Toymail.realm.where(Reminder.class)
                .equalTo("applet", applet)
                .equalTo("type", AppletViewUtils.reminderTypePrefix(applet) + kidId)
                .findFirst();

        binding.kidReminderSwitchApplet.setKid(Toymail.realm.where(Kid.class).equalTo("id", kidId).findFirst());
        binding.kidReminderSwitchApplet.setSubtitle(applet);

        // setupTimePicker later reads its starting wake or sleep time from kidParams, so the kid
        // is assigned here before that call.
        kidParams.setKid(binding.kidReminderSwitchApplet.getKid());

        if (reminder != null) {
            isNewReminder = false;
            // Binds a detached copy rather than the managed Realm object, so that later changes
            // such as setRepeat in the repeat dialog need no Realm write transaction.
            binding.setReminder(Toymail.realm.copyFromRealm(reminder));
            binding.scheduleDate.setText(UiHelper.formatDate(binding.getReminder().getDatetime(), "MM-dd-yyyy",
                                                             binding.kidReminderSwitchApplet.getKid().getTimezone()));
        } else {
            reminder = new Reminder();
            createDefaultReminder();
            // Overrides the repeat value from the string resource that createDefaultReminder just
            // set.
            reminder.setRepeat("Daily");
            binding.setReminder(reminder);
        }

        binding.button.setOnClickListener(view -> confirmUpdate());

        // These setups must run before the button can be used. updateSchedule reads the date
        // picker dialog and the selectedHour and selectedMinute values that they initialise.
        setupTimePicker(false);
        setupDatePicker();
        setupRepeatClick();
        applyTypefaces();

        configureViews();

        // Applies pending binding updates right away, so the switch reflects the bound data before
        // its state is captured on the next line.
        binding.executePendingBindings();

        initialChecked = binding.kidReminderSwitchApplet.reminderSwitch.isChecked();
    }

    /**
     * Starts from the current date and time in the device's zone. Bedtime gets 21:00 and waketime
     * gets 09:00, while seconds and milliseconds are kept from now. Any other applet keeps the
     * current time and gets no name.
     */
    private void createDefaultReminder() {
        Calendar c = Calendar.getInstance();
        switch (applet) {
            case "cloud-remind-waketime":
                reminder.setName(getString(R.string.waketime_applet_toolbar_title));
                c.set(Calendar.HOUR_OF_DAY, 9);
                c.set(Calendar.MINUTE, 00);
                break;
            case "cloud-remind-bedtime":
                reminder.setName(getString(R.string.bedtime_applet_toolbar_title));
                c.set(Calendar.HOUR_OF_DAY, 21);
                c.set(Calendar.MINUTE, 00);
                break;
        }
        reminder.setRepeat(getString(R.string.default_repeat_selection));
        reminder.setDatetime(c.getTime());
    }

    /**
     * Builds a custom OK/Cancel dialog whose title is always the bedtime schedule-update title,
     * whatever the applet. Only OK goes on to updateSchedule, and only after dismissing the
     * dialog. Cancel just dismisses it.
     */
    private void showConfirmDialog(String message) {
        View view = View.inflate(this, R.layout.dialog_ok_cancel_with_title, null);

        ((TextView) view.findViewById(R.id.title)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView) view.findViewById(R.id.message)).setTypeface(FontsHolder.Fonts.getBlackTypeface());

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        ((TextView) view.findViewById(R.id.title)).setText(R.string.applet_alert_schedule_update_bedtime_title);
        ((TextView) view.findViewById(R.id.message)).setText(message);

        Button ok = ((Button) view.findViewById(R.id.button_ok));
        ok.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            updateSchedule();
        });

        Button cancel = ((Button) view.findViewById(R.id.button_cancel));
        cancel.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        cancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Bedtime and waketime changes must be confirmed first, each with its own message. Other
     * applets save at once.
     */
    void confirmUpdate() {
        switch (applet) {
            case "cloud-remind-waketime":
                showConfirmDialog(getString(R.string.applet_alert_schedule_update_waketim_message));
                break;
            case "cloud-remind-bedtime":
                showConfirmDialog(getString(R.string.applet_alert_schedule_update_bedtime_message));
                break;
            default:
                updateSchedule();
                break;
        }
    }

    /**
     * Try to update the bed and wake time as it is changed in the applet
     */
    void updateSchedule() {
        // The switch flag is set for the whole request chain. It is cleared on any failure and on
        // the paths that finish the activity.
        binding.setSwitchOn(true);

        // The kid update must succeed before the reminder is created or updated. If it fails, a
        // short network error toast is shown and nothing else is sent.
        ToymailApi2.updateKid(kidParams, binding.kidReminderSwitchApplet.getKid(), new ToymailApiCallback<Void>() {
            @Override
            public void onApiSuccess(Void v) {

                Calendar calendar = Calendar.getInstance();
                // Combines the date picker's day with the time shown (stored or picked), in
                // the device's zone. The result is then shifted to the kid's timezone before it is
                // sent.
                calendar.set(datePickerDialog.getDatePicker().getYear(),
                             datePickerDialog.getDatePicker().getMonth(),
                             datePickerDialog.getDatePicker().getDayOfMonth(),
                             selectedHour,
                             selectedMinute);
                // Uses the date picker's current date. For bedtime and waketime that date is
                // hidden and stays at the reminder's initial date, which is today for a new
                // reminder.
                Date stringTime = calendar.getTime();

                String timezone = binding.kidReminderSwitchApplet.getKid().getTimezone();

                Date date = TimeZoneShifter.shiftToTimeZone(stringTime, timezone);

                if (isNewReminder) {
                    // A new reminder takes its name from the name field and its repeat from the
                    // repeat field's text, lowercased. For bedtime and waketime, configureViews
                    // has already set that text to "daily".
                    ToymailApi2.createCloudReminder(binding.scheduleName.getText().toString(),
                                                    applet,
                                                    kidId,
                                                    date,
                                                    binding.scheduleRepeat.getText().toString().toLowerCase(),
                                                    -1,
                                                    new ToymailApiCallback<Reminder>() {
                                                        @Override
                                                        public void onApiSuccess(Reminder reminder) {
                                                            // A null reminder in the response leaves reminderId
                                                            // unchanged, and the enabled-state step still runs.
                                                            if (reminder != null) {
                                                                reminderId = reminder.getId();
                                                            }
                                                            saveCloudApplet();
                                                        }

                                                        @Override
                                                        public void onApiFailure(ToymailApiException e) {
                                                            Toast.makeText(SetProfileReminderScheduleActivity.this,
                                                                           getString(R.string.networkErrorShort),
                                                                           Toast.LENGTH_SHORT).show();
                                                            binding.setSwitchOn(false);
                                                        }
                                                    });
                } else {
                    // An existing reminder is updated with the bound copy's name and repeat, so a
                    // choice from the repeat dialog is sent through getRepeat.
                    ToymailApi2.updateReminder(binding.getReminder().getId(),
                                               binding.getReminder().getName(),
                                               date,
                                               binding.getReminder().getRepeat(),
                                               new ToymailApiCallback<Reminder>() {
                                                   @Override
                                                   public void onApiSuccess(Reminder reminder) {
                                                       if (reminder != null) {
                                                           reminderId = reminder.getId();
                                                       }
                                                       saveCloudApplet();
                                                   }

                                                   @Override
                                                   public void onApiFailure(ToymailApiException e) {
                                                       Toast.makeText(SetProfileReminderScheduleActivity.this,
                                                                      getString(R.string.networkErrorShort),
                                                                      Toast.LENGTH_SHORT).show();
                                                       binding.setSwitchOn(false);
                                                   }
                                               });
                }
            }

            @Override
            public void onApiFailure(ToymailApiException e) {
                Toast.makeText(SetProfileReminderScheduleActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                binding.setSwitchOn(false);
            }
        });
    }

    /**
     * Returns true when the picked time lies on the wrong side of the kid's other schedule time,
     * and also when the times cannot be parsed.
     */
    private boolean isValidTime(String time) {
        boolean valid = true;
        // Both times are parsed with only hours, minutes and AM/PM, so they fall on the same day
        // and the comparison is purely by time of day. For bedtime "1:00 AM" against wake "7:00
        // AM", before() is true and the result is true. For bedtime "9:00 PM", it is false.
        SimpleDateFormat stf = new SimpleDateFormat("h:mm a", Locale.US);
        switch (applet) {
            case "cloud-remind-bedtime":
                try {
                    Date wakeTime = stf.parse(binding.kidReminderSwitchApplet.getKid().getWakeTime());
                    Date sleepTime = stf.parse(time);
                    valid = sleepTime.before(wakeTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case "cloud-remind-waketime":
                try {
                    Date sleepTime = stf.parse(binding.kidReminderSwitchApplet.getKid().getSleepTime());
                    Date wakeTime = stf.parse(time);
                    valid = wakeTime.after(sleepTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
        return valid;
    }

    /**
     * The enabled state is sent whenever the switch was on at start or is on now. Only a switch
     * that was off and is still off skips the call and closes the screen directly.
     */
    private void saveCloudApplet() {
        if (initialChecked) {
            updateKidApplet();
        } else {
            if (binding.kidReminderSwitchApplet.reminderSwitch.isChecked()) {
                updateKidApplet();
            } else {
                binding.setSwitchOn(false);
                finish();
            }
        }
    }

    private void updateKidApplet() {
        // Sends the current switch position for this kid and reminderId. The local Realm copy
        // changes only after the server accepts it.
        ToymailApi2.setKidReminderEnabled(kidId, reminderId, binding.kidReminderSwitchApplet.reminderSwitch.isChecked(),
                                          new ToymailApiCallback<Responses.Ok>() {
                                              @Override
                                              public void onApiSuccess(Responses.Ok ok) {
                                                  // Builds a new RealmString holding reminderId. It is
                                                  // added to or removed from the kid's cloud reminder
                                                  // applet list to mirror the switch.
                                                  RealmString realmString = new RealmString();
                                                  Kid kid = Toymail.realm.where(Kid.class).equalTo("id", kidId).findFirst();
                                                  realmString.setString(reminderId);

                                                  // The write transaction opens and commits even when
                                                  // the kid is no longer valid, in which case nothing
                                                  // is changed inside it.
                                                  Toymail.realm.beginTransaction();
                                                  if (kid.isValid()) {
                                                      if (binding.kidReminderSwitchApplet.reminderSwitch.isChecked()) {
                                                          kid.getCloudReminderApplets().add(realmString);
                                                      } else {
                                                          kid.getCloudReminderApplets().remove(realmString);
                                                      }
                                                  }
                                                  Toymail.realm.commitTransaction();


                                                  binding.setSwitchOn(false);
                                                  finish();
                                              }

                                              @Override
                                              public void onApiFailure(ToymailApiException e) {
                                                  Toast.makeText(SetProfileReminderScheduleActivity.this,
                                                                 getString(R.string.networkErrorShort),
                                                                 Toast.LENGTH_SHORT).show();
                                                  // On failure the screen stays open so the user can
                                                  // retry.
                                                  binding.setSwitchOn(false);
                                              }
                                          });
    }

    private void configureViews() {
        switch (applet) {
            case "cloud-remind-bedtime":
            case "cloud-remind-waketime":
                // The date and repeat fields are hidden for bedtime and waketime. The repeat text
                // is forced to "daily", which the create call reads back from this view.
                binding.scheduleDate.setVisibility(View.GONE);
                binding.scheduleRepeat.setVisibility(View.GONE);
                binding.scheduleRepeat.setText("daily");
                binding.toymailersPopular.setChecked(true);
                break;
            default:
                // Other applets show the reminder's date formatted in the kid's timezone.
                binding.scheduleDate.setText(UiHelper.formatDate(binding.getReminder().getDatetime(), "MM-dd-yyyy",
                                                                 binding.kidReminderSwitchApplet.getKid().getTimezone()));
                break;
        }
    }

    private void setupDatePicker() {
        // The listener refers to the field, which is assigned just below within the same call, so
        // the dialog exists before any click.
        binding.scheduleDate.setOnClickListener(e -> datePickerDialog.show());
        if (datePickerDialog == null) {
            Calendar calendar = Calendar.getInstance();
            // Sets the instant first and then the kid's timezone, so the year, month and day read
            // below are those of the reminder in the kid's zone.
            calendar.setTime(binding.getReminder().getDatetime());
            calendar.setTimeZone(TimeZone.getTimeZone(binding.kidReminderSwitchApplet.getKid().getTimezone()));
            datePickerDialog = new DatePickerDialog(this,
                                                    (view, year, month, dayOfMonth) -> {
                                                        Calendar selected = Calendar.getInstance(
                                                                TimeZone.getTimeZone(binding.kidReminderSwitchApplet.getKid().getTimezone()));
                                                        // Only the date fields are set, so the time of day
                                                        // stays at the current time in the kid's zone. It
                                                        // affects only the text shown.
                                                        selected.set(year, month, dayOfMonth);
                                                        binding.scheduleDate.setText(UiHelper.formatDate(selected.getTime(),
                                                                                                         "MM-dd-yyyy",
                                                                                                         binding.kidReminderSwitchApplet.getKid()
                                                                                                                        .getTimezone()));
                                                        // Keeps the dialog in step with the choice, since
                                                        // updateSchedule reads its year, month and day
                                                        // rather than the label.
                                                        datePickerDialog.updateDate(year, month, dayOfMonth);
                                                    },
                                                    calendar.get(Calendar.YEAR),
                                                    calendar.get(Calendar.MONTH),
                                                    calendar.get(Calendar.DAY_OF_MONTH));
        }
        datePickerDialog.setTitle("SET DATE");
    }

    private void setupTimePicker(boolean forceRefresh) {
        binding.scheduleSleepTime.setOnClickListener(e -> timePickerDialog.show());

        // The dialog is rebuilt when first needed or when forced after a rejected pick. The start
        // time always comes from kidParams, which holds the last accepted time.
        if (timePickerDialog == null || forceRefresh) {
            String strDateFormat = "";
            String labelText = "";
            switch (applet) {
                case "cloud-remind-waketime":
                    labelText = kidParams.getWakeTime();
                    setLabelText(binding.scheduleSleepTime, labelText, applet);
                    strDateFormat = "hh:mm aa";
                    break;
                case "cloud-remind-bedtime":
                    labelText = kidParams.getSleepTime();
                    setLabelText(binding.scheduleSleepTime, labelText, applet);
                    strDateFormat = "hh:mm aa";
                    break;
            }

            // If labelText is empty or does not match "hh:mm aa", parsing fails and the current
            // time is used instead.
            SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.US);

            Date originalDate;
            try {
                originalDate = sdf.parse(labelText);
            } catch (ParseException e1) {
                e1.printStackTrace();
                originalDate = new Date();
            }

            Calendar sleep = Calendar.getInstance();
            sleep.setTimeInMillis(originalDate.getTime());
            // HOUR runs from 0 to 11, so PM adds 12 to make a 24-hour value. For example, "09:30
            // PM" gives HOUR 9, which becomes 21, and "12:15 PM" gives HOUR 0, which becomes 12.
            int hour = sleep.get(Calendar.HOUR);
            int min = sleep.get(Calendar.MINUTE);
            if (sleep.get(Calendar.AM_PM) == Calendar.PM) {
                hour += 12;
            }
            // The stored time is the one saved until the user picks another one.
            selectedHour = hour;
            selectedMinute = min;

            timePickerDialog = new TimePickerDialog(this,
                                                    new TimePickerDialog.OnTimeSetListener() {
                                                        @Override
                                                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                                                            // formatTime also stores the picked hour and minute
                                                            // and updates the label before validation.
                                                            String time = formatTime(hourOfDay, minutes, binding.scheduleSleepTime);
                                                            // When isValidTime returns true for bedtime or
                                                            // waketime, an error dialog is shown. The label
                                                            // briefly shows the picked time, then the picker is
                                                            // rebuilt from kidParams, which resets the label,
                                                            // selectedHour and selectedMinute to the last
                                                            // accepted time. Nothing is stored in kidParams.
                                                            if (isValidTime(time)) {
                                                                switch (applet) {
                                                                    case "cloud-remind-bedtime":
                                                                        UiHelper.showTitledMessageDialog(SetProfileReminderScheduleActivity.this,
                                                                                                         R.string.applet_alert_schedule_error_dialog_title,
                                                                                                         R.string.applet_alert_schedule_error_message_bedntime);
                                                                        setLabelText(binding.scheduleSleepTime, time, applet);
                                                                        setupTimePicker(true);
                                                                        return;
                                                                    case "cloud-remind-waketime":
                                                                        UiHelper.showTitledMessageDialog(SetProfileReminderScheduleActivity.this,
                                                                                                         R.string.applet_alert_schedule_error_dialog_title,
                                                                                                         R.string.applet_alert_schedule_error_message_wake);
                                                                        setLabelText(binding.scheduleSleepTime, time, applet);
                                                                        setupTimePicker(true);
                                                                        return;
                                                                }
                                                            }
                                                            // Reopening the dialog then starts from the accepted
                                                            // time.
                                                            timePickerDialog.updateTime(hourOfDay, minutes);
                                                            switch (applet) {
                                                                case "cloud-remind-waketime":
                                                                    // The accepted text, such as "9:07 PM", goes into
                                                                    // kidParams and is sent by updateKid when the user
                                                                    // saves.
                                                                    kidParams.setWakeTime(time);
                                                                    break;
                                                                case "cloud-remind-bedtime":
                                                                    kidParams.setSleepTime(time);
                                                                    break;
                                                            }
                                                        }
                                                    },
                                                    hour,
                                                    min,
                                                    false);
            timePickerDialog.setTitle(R.string.select_sleep_time);
        }
    }

    private void setupRepeatClick() {
        binding.scheduleRepeat.setOnClickListener(v -> {
            final String[] repeatOptions = getResources().getStringArray(R.array.schedule_repeat_array);

            // Preselect the option matching the reminder's current repeat value
            if (repeatIndex == -1) {
                // The comparison ignores case, so a stored "daily" matches an option "Daily".
                for (int i = 0; i < repeatOptions.length; i++) {
                    if (UiHelper.equalsNullSafe(repeatOptions[i].toLowerCase(),
                                          binding.getReminder().getRepeat().toLowerCase())) {
                        repeatIndex = i;
                        break;
                    }
                }
            }
            // If no option matches, the first option is preselected.
            if (repeatIndex < 0) {
                repeatIndex = 0;
            }

            new AlertDialog.Builder(SetProfileReminderScheduleActivity.this)
                    .setTitle(R.string.select_volume)
                    .setSingleChoiceItems(repeatOptions, repeatIndex, null)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        repeatIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // With nothing checked the list reports a negative position, which falls
                        // back to the first option.
                        if (repeatIndex < 0) {
                            repeatIndex = 0;
                        }
                        String text = repeatOptions[repeatIndex];

                        binding.scheduleRepeat.setText(text);
                        // Written to the bound reminder, which updateSchedule sends for existing
                        // reminders.
                        binding.getReminder().setRepeat(text);
                    })
                    .show();
        });
    }

    /**
     * Builds the "h:mm a" text that isValidTime parses. Examples: 0:05 gives "12:05 AM", 12:30
     * gives "12:30 PM", 21:07 gives "9:07 PM". The hour is not zero-padded; minutes below 10 are.
     * It also records the raw 24-hour values in selectedHour and selectedMinute, which
     * setupTimePicker first sets from the stored time.
     */
    private String formatTime(int h, int m, TextView textView) {
        selectedHour = h;
        selectedMinute = m;
        String meridiem;
        // Hour 12 is not above 12, so it reaches the last branch and is marked PM, while 0 is
        // turned into 12 AM.
        if (h > 12) {
            h -= 12;
            meridiem = "PM";
        } else if (h == 0) {
            h += 12;
            meridiem = "AM";
        } else {
            meridiem = h == 12 ? "PM" : "AM";
        }
        String min = m < 10 ? "0" + m : String.valueOf(m);

        String time = String.valueOf(h) + ":" + min + " " + meridiem;
        // Updates the label as a side effect, so every call also changes what the user sees.
        setLabelText(textView, time, applet);
        return time;
    }

    /**
     * Bedtime and waketime insert the time into their own format strings. Any other applet shows
     * the text as given.
     */
    private void setLabelText(TextView textView, String text, String applet) {
        switch (applet) {
            case "cloud-remind-bedtime":
                textView.setText(getResources().getString(R.string.applet_before_bedtime, text));
                break;
            case "cloud-remind-waketime":
                textView.setText(getResources().getString(R.string.applet_schedule_wake_time, text));
                break;
            default:
                textView.setText(text);
        }
    }

    private void applyTypefaces() {
        binding.scheduleRepeat.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        binding.scheduleSleepTime.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        binding.scheduleDate.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        binding.scheduleName.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        binding.button.setTypeface(FontsHolder.Fonts.getMediumTypeface());
    }

}
