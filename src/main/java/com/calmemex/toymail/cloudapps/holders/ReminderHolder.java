/*
 * Renders one scheduled reminder as a single line, "MM/dd - h:mmam - name", with the date
 * formatted in the supplied time zone.
 */
package com.calmemex.toymail.cloudapps.holders;

import android.support.v7.widget.RecyclerView;

import com.calmemex.toymail.databinding.ItemSoundSchedule;
import com.calmemex.toymail.model.Reminder;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ReminderHolder extends RecyclerView.ViewHolder {
  private ItemSoundSchedule binding;

  public ReminderHolder(ItemSoundSchedule binding) {
    super(binding.getRoot());
    this.binding = binding;
  }

  /**
   * Calendar.setTime dereferences the date, so this path needs reminder.getDatetime() to be
   * non-null, even though formatTime substitutes the current time for null.
   */
  public void bindReminder(Reminder reminder, String defaultTimeZone) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(reminder.getDatetime());
    calendar.setTimeZone(TimeZone.getTimeZone(defaultTimeZone));
    String date = UiHelper.formatDate(calendar.getTime(), "MM/dd", defaultTimeZone);
    binding.text.setText(date + " - " + formatTime(reminder) + " - " + reminder.getName());
    binding.text.setTypeface(FontsHolder.Fonts.getRegularTypeface());
    binding.executePendingBindings();
  }

  /**
   * Reads hours from Calendar.getInstance(), which uses the device's default zone, not
   * defaultTimeZone.
   */
  private String formatTime(Reminder reminder) {
    Date andTime = (reminder.getDatetime() != null) ? reminder.getDatetime() : new Date();
    String marker;
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(andTime.getTime());
    // HOUR runs 0 to 11, and PM adds 12 to give 0 to 23. For example, 14:05 gives 2 + 12 = 14,
    // which becomes "2:05pm". Midnight 0 becomes "12:00am", and noon 12 becomes "12:00pm".
    int hour = calendar.get(Calendar.HOUR);
    hour += (calendar.get(Calendar.AM_PM) == Calendar.PM)? 12 : 0;
    if (hour > 12) {
      hour -= 12;
      marker = "pm";
    } else if (hour == 0) {
      hour += 12;
      marker = "am";
    } else {
      marker = (hour == 12)?"pm":"am";
    }
    // Pads minutes to two digits, so 7 becomes "07".
    String minute = String.format("%02d", calendar.get(Calendar.MINUTE));
    return String.valueOf(hour) + ":" + minute + marker;
  }
}
