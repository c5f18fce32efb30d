package com.calmemex.toymail.util;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;

public class TimeZoneShifterTest {

    @Test
    public void subtractsTheZoneOffset() {
        Date date = new Date(10L * 3600 * 1000);
        assertEquals(8L * 3600 * 1000, TimeZoneShifter.shiftToTimeZone(date, "Etc/GMT-2").getTime());
        assertEquals(date.getTime(), TimeZoneShifter.shiftToTimeZone(date, "No/SuchZone").getTime());
    }
}
