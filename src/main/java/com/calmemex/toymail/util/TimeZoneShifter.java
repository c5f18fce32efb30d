/*
 * Moves a Date's instant back by the named time zone's current UTC offset, so that the zone's
 * wall-clock time can be read as if it were UTC.
 */
package com.calmemex.toymail.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeZoneShifter {

    public static Date shiftToTimeZone(Date fromDate, String timezoneID){
        TimeZone timeZone = TimeZone.getTimeZone(timezoneID);
        Date date = new Date();
        long currentTimeInMillis = date.getTime();

        // The offset is taken at the present moment, not at fromDate, so a date across a
        // daylight-saving change still gets today's offset. For example, an offset of +3,600,000
        // ms gives a result one hour earlier than fromDate.
        long targetTimeZoneOffsetInMillis = timeZone.getOffset(currentTimeInMillis) * -1L;
        long newTimeInMillis = targetTimeZoneOffsetInMillis + fromDate.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(newTimeInMillis);
        // Setting the zone does not change the stored milliseconds, so the returned Date equals
        // newTimeInMillis. An unknown ID maps to GMT, so the input comes back unchanged.
        calendar.setTimeZone(TimeZone.getTimeZone(timezoneID));
        return new Date(calendar.getTimeInMillis());
    }
}
