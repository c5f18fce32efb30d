/*
 * Lets a user edit a kid's schedule for one cloud applet and save it. That is a date for the
 * birthday applet, or a wake time and bed time pair for the bedbuddy applet. onCreate loads the
 * kid from Realm by the intent's id, fills the views and builds the time picker dialogs. Each
 * picker callback checks the new time against the other one and records accepted values in the
 * shared updateParams. The main button runs confirmSave, which asks for confirmation first only
 * for bedbuddy; saveProfile then sends the kid update and, after it succeeds, the applet on/off
 * state, and finishes the screen once both succeed.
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
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Requests;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.databinding.ActivityAppletProfileScheduleBinding;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Screen state lives in package-visible fields so the static nested listener classes, each holding
 * the activity reference it is created with, can read and write it directly.
 */
public class SetProfileAppletScheduleActivity extends AppCompatActivity {

    /**
     * Applet key from the "cloud_applet" extra; it picks the layout in applyAppletLayout and the
     * confirmation step in confirmSave, and is sent with the on/off state on save.
     */
    private String appletName;

    /**
     * Shows the wake time picker; setupTimePickers attaches it to the wake time text.
     */
    static class ScheduleSaveClickListener implements View.OnClickListener {
        SetProfileAppletScheduleActivity activity;

        static ScheduleSaveClickListener create(SetProfileAppletScheduleActivity activity) {
            ScheduleSaveClickListener result = new ScheduleSaveClickListener();
            result.activity = activity;
            return result;
        }

        @Override
        public void onClick(View v) {
            activity.wakeTimeDialog.show();
        }
    }

    /**
     * Shows the bed time picker; setupTimePickers attaches it to the bed time text.
     */
    static class ScheduleCancelClickListener implements View.OnClickListener {
        SetProfileAppletScheduleActivity activity;

        static ScheduleCancelClickListener create(SetProfileAppletScheduleActivity activity) {
            ScheduleCancelClickListener result = new ScheduleCancelClickListener();
            result.activity = activity;
            return result;
        }

        @Override
        public void onClick(View v) {
            activity.sleepTimeDialog.show();
        }
    }

    /**
     * Attached to the main button in onCreate; starts the save through confirmSave.
     */
    private static class ScheduleClickListener implements View.OnClickListener {
        SetProfileAppletScheduleActivity activity;

        public static ScheduleClickListener create(SetProfileAppletScheduleActivity activity) {
            ScheduleClickListener result = new ScheduleClickListener();
            result.activity = activity;
            return result;
        }

        @Override
        public void onClick(View v) {
            activity.confirmSave();
        }
    }

    private static class ScheduleStartTimeListener implements TimePickerDialog.OnTimeSetListener {
        public static ScheduleStartTimeListener create(SetProfileAppletScheduleActivity activity) {
            ScheduleStartTimeListener result = new ScheduleStartTimeListener();
            result.activity = activity;
            return result;
        }

        SetProfileAppletScheduleActivity activity;

        /**
         * Accepts only a wake time strictly before the current bed time: with bed time 21:00,
         * 20:59 passes while 21:00 or 21:30 is rejected.
         */
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The wake time has to be earlier than the bed time
            if (hourOfDay <= activity.sleepHour && (hourOfDay != activity.sleepHour || minute < activity.sleepMinute)) {
                activity.wakeHour = hourOfDay;
                activity.wakeMinute = minute;
                String selectedTime = activity.formatTime(hourOfDay, minute, activity.binding.scheduleWakeTime, true);
                // Moves the dialog to the accepted time so the next opening starts there.
                activity.wakeTimeDialog.updateTime(hourOfDay, minute);
                // Stores the 12-hour text from formatTime, such as "7:05 AM", which
                // setupTimePickers parses back whenever the wake dialog is rebuilt.
                activity.updateParams.setWakeTime(selectedTime);
            } else {
                UiHelper.showTitledMessageDialog(activity, R.string.applet_alert_schedule_error_dialog_title,
                        R.string.applet_alert_schedule_error_wake_message_bedbudy);
                // Rebuilding only the wake dialog from the last stored wake time undoes the
                // rejected choice both in the dialog and in wakeHour/wakeMinute.
                activity.setupTimePickers(false, true);
            }
        }
    }

    private static class ScheduleEndTimeListener implements TimePickerDialog.OnTimeSetListener {
        public static ScheduleEndTimeListener create(SetProfileAppletScheduleActivity activity) {
            ScheduleEndTimeListener result = new ScheduleEndTimeListener();
            result.activity = activity;
            return result;
        }

        SetProfileAppletScheduleActivity activity;

        /**
         * Accepts only a bed time strictly after the current wake time: with wake time 07:00,
         * 07:01 passes while 07:00 or 06:45 is rejected.
         */
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The bed time has to be later than the wake time
            if (hourOfDay >= activity.wakeHour && (hourOfDay != activity.wakeHour || minute > activity.wakeMinute)) {
                activity.sleepHour = hourOfDay;
                activity.sleepMinute = minute;
                String selectedTime = activity.formatTime(hourOfDay, minute, activity.binding.scheduleSleepTime, false);
                activity.sleepTimeDialog.updateTime(hourOfDay, minute);
                activity.updateParams.setSleepTime(selectedTime);
            } else {
                UiHelper.showTitledMessageDialog(activity, R.string.applet_alert_schedule_error_dialog_title,
                        R.string.applet_alert_schedule_error_sleep_message_bedbudy);
                // Rebuilds only the bed time dialog from the last stored bed time, undoing the
                // rejected choice in the dialog and in sleepHour/sleepMinute.
                activity.setupTimePickers(true, false);
            }
        }
    }

    private static class ScheduleStartDateListener implements DatePickerDialog.OnDateSetListener {
        public static ScheduleStartDateListener create(SetProfileAppletScheduleActivity activity) {
            ScheduleStartDateListener result = new ScheduleStartDateListener();
            result.activity = activity;
            return result;
        }

        SetProfileAppletScheduleActivity activity;

        /**
         * The month is zero-based as the picker gives it, so month 0 is January; set() leaves the
         * current time of day in place and uses the kid's zone.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar selectedCal = Calendar.getInstance(TimeZone.getTimeZone(activity.kid.getTimezone()));
            selectedCal.set(year, month, dayOfMonth);
            // Formatted in the kid's zone, the same zone the calendar was built in, so the text
            // shows the day that was picked.
            activity.binding.scheduleDate.setText(UiHelper.formatDate(selectedCal.getTime(), "MM-dd-yyyy", activity.kid.getTimezone()));
            activity.dateDialog.updateDate(year, month, dayOfMonth);
            // The chosen date goes into updateParams as the date of birth and is sent only when
            // saveProfile runs.
            activity.updateParams.setDob(selectedCal.getTime());
        }
    }

    private static class ScheduleEditClickListener implements View.OnClickListener {
        SetProfileAppletScheduleActivity activity;

        public static ScheduleEditClickListener create(SetProfileAppletScheduleActivity activity) {
            ScheduleEditClickListener result = new ScheduleEditClickListener();
            result.activity = activity;
            return result;
        }

        /**
         * Creates the date dialog on the first click only, starting from the kid's date of birth
         * or today; later clicks reuse it, and the date listener keeps it moved to the last chosen
         * date.
         */
        @Override
        public void onClick(View v) {
            if (activity.dateDialog == null) {
                Calendar initialCal = Calendar.getInstance();

                if (activity.kid.getDob() != null) {
                    initialCal.setTime(activity.kid.getDob());
                }

                // The zone is set after the time so the YEAR, MONTH and DAY_OF_MONTH fields read
                // below are those of the kid's zone, not the device's.
                initialCal.setTimeZone(TimeZone.getTimeZone(activity.kid.getTimezone()));

                activity.dateDialog = new DatePickerDialog(activity, ScheduleStartDateListener.create(activity),
                        initialCal.get(Calendar.YEAR), initialCal.get(Calendar.MONTH), initialCal.get(Calendar.DAY_OF_MONTH));
            }

            activity.dateDialog.setTitle("SET DATE");
            activity.dateDialog.show();
        }
    }

    /**
     * Closes the dialog it was built with and does nothing else; confirmSave uses it for the
     * confirmation's cancel button.
     */
    private static class ScheduleDialogClickListener implements View.OnClickListener {
        AlertDialog dialog;

        public static ScheduleDialogClickListener create(AlertDialog dialog) {
            ScheduleDialogClickListener result = new ScheduleDialogClickListener();
            result.dialog = dialog;
            return result;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    private static class ScheduleConfirmClickListener implements View.OnClickListener {
        SetProfileAppletScheduleActivity activity;
        AlertDialog dialog;

        public static ScheduleConfirmClickListener create(SetProfileAppletScheduleActivity activity, AlertDialog dialog) {
            ScheduleConfirmClickListener result = new ScheduleConfirmClickListener();
            result.activity = activity;
            result.dialog = dialog;
            return result;
        }

        /**
         * Closes the confirmation before starting the save.
         */
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            activity.saveProfile();
        }
    }

    ActivityAppletProfileScheduleBinding binding;
    /**
     * Created lazily by ScheduleEditClickListener on the first date click.
     */
    DatePickerDialog dateDialog;
    /**
     * Built by setupTimePickers, and rebuilt there when a picked time is rejected.
     */
    TimePickerDialog wakeTimeDialog, sleepTimeDialog;
    Kid kid;
    /**
     * Collects every accepted edit; saveProfile sends it together with the kid.
     */
    Requests.UpdateKidParams updateParams = new Requests.UpdateKidParams();
    /**
     * Stay -1 until setupTimePickers reads the stored times in onCreate; each pair holds a 0-23
     * hour and a minute that the time listeners compare.
     */
    int wakeHour = -1, wakeMinute = -1;
    int sleepHour = -1, sleepMinute = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_applet_profile_schedule);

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

        // Finds the kid whose id came in the "kid_id" extra; the rest of onCreate reads this kid's
        // fields.
        kid = Toymail.realm.where(Kid.class).equalTo("id", getIntent().getStringExtra("kid_id")).findFirst();
        appletName = getIntent().getStringExtra("cloud_applet");

        // Ties updateParams to this kid before any edit is recorded in it.
        updateParams.setKid(kid);

        // Starts from today when no date of birth is stored, so the date text is never empty.
        Calendar initialCal = Calendar.getInstance();

        if (kid.getDob() != null) {
            initialCal.setTime(kid.getDob());
        }

        // Setting the zone after the time keeps the instant and makes the shown date follow the
        // kid's zone.
        initialCal.setTimeZone(TimeZone.getTimeZone(kid.getTimezone()));

        binding.scheduleDate.setText(UiHelper.formatDate(initialCal.getTime(), "MM-dd-yyyy", kid.getTimezone()));
        binding.kidDownloadApplet.setKid(kid);
        binding.kidDownloadApplet.setVolume(appletName);

        binding.scheduleWakeTime.setText(getResources().getString(R.string.applet_schedule_wake_time, kid.getWakeTime()));
        binding.scheduleSleepTime.setText(getResources().getString(R.string.applet_schedule_bed_time, kid.getSleepTime()));

        binding.button.setOnClickListener(ScheduleClickListener.create(this));
        binding.scheduleDate.setOnClickListener(ScheduleEditClickListener.create(this));
        // Neither dialog exists yet, so both are built here whatever the flags are; this also
        // fills wakeHour and sleepHour for the later checks.
        setupTimePickers(false, false);

        // Visibility and title depend on the applet; any other applet keeps the layout's defaults.
        applyAppletLayout();
        applyTypefaces();
    }

    // The named steps of the screen, each done by the listener that the screen sets for it.

    void saveClicked(View v) {
        // Shows the wake time picker, as a click on the wake time text does.
        ScheduleSaveClickListener.create(this).onClick(v);
    }

    void cancelClicked(View v) {
        // Shows the bed time picker, as a click on the bed time text does.
        ScheduleCancelClickListener.create(this).onClick(v);
    }

    void addReminder(View v) {
        // Follows the same path as the main button, through confirmSave.
        ScheduleClickListener.create(this).onClick(v);
    }

    void editClicked(View v) {
        ScheduleEditClickListener.create(this).onClick(v);
    }

    void startTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The time is still checked against the bed time, and a rejected time rebuilds the wake
        // dialog.
        ScheduleStartTimeListener.create(this).onTimeSet(view, hourOfDay, minute);
    }

    void endTimeSet(TimePicker view, int hourOfDay, int minute) {
        ScheduleEndTimeListener.create(this).onTimeSet(view, hourOfDay, minute);
    }

    void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        ScheduleStartDateListener.create(this).onDateSet(view, year, month, dayOfMonth);
    }

    /**
     * Closes the given dialog, then saves.
     */
    void scheduleConfirmClicked(AlertDialog dialog, View v) {
        ScheduleConfirmClickListener.create(this, dialog).onClick(v);
    }

    /**
     * Needs only the dialog, so no activity is involved.
     */
    static void selectDateTimeClicked(AlertDialog dialog, View v) {
        ScheduleDialogClickListener.create(dialog).onClick(v);
    }

    /**
     * The wake, bed, date and title texts get the regular face, and the button gets the medium
     * one.
     */
    private void applyTypefaces() {
        binding.scheduleWakeTime.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        binding.scheduleSleepTime.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        binding.scheduleDate.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        binding.scheduleName.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        binding.button.setTypeface(FontsHolder.Fonts.getMediumTypeface());
    }

    /**
     * A null dialog is always built; started also forces the bed time dialog to be rebuilt and
     * disconnected the wake dialog. Each rebuild parses the stored "hh:mm aa" text, uses the
     * current time if parsing fails, and resets the matching hour and minute fields. The two click
     * listeners are reattached on every call.
     */
    private void setupTimePickers(boolean started, boolean disconnected) {
        binding.scheduleWakeTime.setOnClickListener(SetProfileAppletScheduleActivity.ScheduleSaveClickListener.create(this));
        binding.scheduleSleepTime.setOnClickListener(SetProfileAppletScheduleActivity.ScheduleCancelClickListener.create(this));
        if (wakeTimeDialog == null || disconnected) {

            String wakeTimeStr = this.updateParams.getWakeTime();
            SimpleDateFormat f = new SimpleDateFormat("hh:mm aa", Locale.US);
            Date d;
            try {
                d = f.parse(wakeTimeStr);
            } catch (ParseException e) {
                e.printStackTrace();
                // Falling back to the current time keeps the dialog usable when the stored text
                // does not match the pattern.
                d = new Date();
            }
            Calendar initialCal = Calendar.getInstance();
            initialCal.setTimeInMillis(d.getTime());
            // Convert the 12-hour value to an hour of day
            int startHour = initialCal.get(Calendar.HOUR);
            // HOUR runs from 0 to 11, so 7:30 PM gives 7 + 12 = 19, 12:15 PM gives 0 + 12 = 12,
            // and 12:15 AM stays 0.
            if (initialCal.get(Calendar.AM_PM) == Calendar.PM) {
                startHour += 12;
            }
            wakeHour = startHour;
            wakeMinute = initialCal.get(Calendar.MINUTE);

            // The last argument opens the picker in 12-hour mode, but the hour passed in is still
            // 0 to 23.
            wakeTimeDialog = new TimePickerDialog(this, ScheduleStartTimeListener.create(this), startHour, initialCal.get(Calendar.MINUTE), false);
            wakeTimeDialog.setTitle(R.string.select_wake_time);
        }
        if (sleepTimeDialog == null || started) {
            String endTimeStr = this.updateParams.getSleepTime();

            SimpleDateFormat f = new SimpleDateFormat("hh:mm aa", Locale.US);
            Date d;
            try {
                d = f.parse(endTimeStr);
            } catch (ParseException e) {
                e.printStackTrace();
                d = new Date();
            }
            Calendar initialCal = Calendar.getInstance();
            initialCal.setTimeInMillis(d.getTime());
            // Same 12-hour to 0-23 conversion as for the wake time, so 10:00 PM becomes 22.
            int endHour = initialCal.get(Calendar.HOUR);
            if (initialCal.get(Calendar.AM_PM) == Calendar.PM) {
                endHour += 12;
            }
            sleepHour = endHour;
            sleepMinute = initialCal.get(Calendar.MINUTE);

            sleepTimeDialog = new TimePickerDialog(this, ScheduleEndTimeListener.create(this), endHour, initialCal.get(Calendar.MINUTE), false);
            sleepTimeDialog.setTitle(R.string.select_sleep_time);
        }
    }

    /**
     * Only the bedbuddy applet asks for confirmation; every other applet saves at once.
     */
    final void confirmSave() {
        if (appletName.equals("cloud-app-bedbuddy")) {
            View dialogView = View.inflate(SetProfileAppletScheduleActivity.this, R.layout.dialog_ok_cancel_with_title, null);
            ((TextView) dialogView.findViewById(R.id.title)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
            ((TextView) dialogView.findViewById(R.id.message)).setTypeface(FontsHolder.Fonts.getBlackTypeface());

            AlertDialog alert = new AlertDialog.Builder(SetProfileAppletScheduleActivity.this)
                    .setView(dialogView)
                    .create();

            ((TextView) dialogView.findViewById(R.id.title)).setText(R.string.applet_alert_schedule_update_bedtime_title);
            ((TextView) dialogView.findViewById(R.id.message)).setText(R.string.applet_alert_schedule_update_bedbuddy_message);
            Button okButton = (Button) dialogView.findViewById(R.id.button_ok);
            okButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
            // OK closes the dialog and saves, while cancel below only closes it.
            okButton.setOnClickListener(ScheduleConfirmClickListener.create(SetProfileAppletScheduleActivity.this, alert));
            Button cancelButton = (Button) dialogView.findViewById(R.id.button_cancel);
            cancelButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
            cancelButton.setOnClickListener(ScheduleDialogClickListener.create(alert));
            alert.show();
        } else {
            saveProfile();
        }
    }

    /**
     * The kid update runs first, and the applet on/off state is sent only after it succeeds, so a
     * failed update leaves the applet state unsent. Either failure shows a short network error
     * toast, clears switchOn and keeps the screen open. The screen finishes only when both calls
     * succeed.
     */
    final void saveProfile() {
        // Set to true before the calls start; both failure paths set it back to false.
        binding.setSwitchOn(true);
        ToymailApi2.updateKid(this.updateParams, this.kid, new ToymailApiCallback<Void>() {
            @Override
            public void onApiSuccess(Void aVoid) {
                // Sends whatever the applet's switch shows at the moment the first call succeeds.
                ToymailApi2.setKidCloudApp(kid, appletName, binding.kidDownloadApplet.switchButton.isChecked(), new ToymailApiCallback<Void>() {
                    @Override
                    public void onApiSuccess(Void aVoid) {
                        finish();
                    }

                    @Override
                    public void onApiFailure(ToymailApiException toymailApiException) {
                        Toast.makeText(SetProfileAppletScheduleActivity.this, getString(R.string.networkErrorShort), Toast.LENGTH_SHORT).show();
                        binding.setSwitchOn(false);
                    }
                });
            }

            @Override
            public void onApiFailure(ToymailApiException toymailApiException) {
                Toast.makeText(SetProfileAppletScheduleActivity.this, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                binding.setSwitchOn(false);
            }
        });
    }

    /**
     * Birthday shows the date field. Bedbuddy shows both time fields, hides the date and checks
     * toymailersPopular. Other names leave the layout unchanged.
     */
    private void applyAppletLayout() {
        switch (appletName) {
            case "cloud-app-birthday":
                binding.scheduleName.setText(R.string.applet_schedule_title_birthday);
                binding.scheduleDate.setVisibility(View.VISIBLE);
                break;
            case "cloud-app-bedbuddy":
                binding.scheduleName.setText(R.string.applet_schedule_title_bed_buddy);
                binding.scheduleWakeTime.setVisibility(View.VISIBLE);
                binding.scheduleSleepTime.setVisibility(View.VISIBLE);
                binding.scheduleDate.setVisibility(View.GONE);
                binding.toymailersPopular.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Turns a 0-23 hour into 12-hour text, writes it into the given view through the wake or bed
     * string resource, and returns it. For example, 0 and 5 give "12:05 AM", 12 and 30 give "12:30
     * PM", and 19 and 5 give "7:05 PM". The hour is not zero-padded.
     */
    private String formatTime(int changedHour, int changedMinute, TextView scheduleTime, boolean wake) {
        String amPM;
        String strMinute;
        if (changedHour > 12) {
            changedHour = changedHour - 12;
            amPM = "PM";
        } else if (changedHour == 0) {
            changedHour = changedHour + 12;
            amPM = "AM";
        } else if (changedHour == 12) {
            amPM = "PM";
        } else {
            amPM = "AM";
        }
        // Minutes below 10 get a leading zero, so 5 becomes "05".
        if (changedMinute < 10) {
            strMinute = "0" + changedMinute;
        } else {
            strMinute = String.valueOf(changedMinute);
        }
        String selectedTime = String.valueOf(changedHour) + ":" + strMinute + " " + amPM;
        if (wake) {
            scheduleTime.setText(getResources().getString(R.string.applet_schedule_wake_time, selectedTime));
        } else {
            scheduleTime.setText(getResources().getString(R.string.applet_schedule_bed_time, selectedTime));
        }
        return selectedTime;
    }
}
