/*
 * Parses a taximeter configuration whose schedule stack holds one weekly "Night" entry in UTC. It
 * checks which schedule a moment falls in and, through getSpan, where the current span ends or the
 * next one begins.
 */
package com.cyridor.common.data.schedule;

import static org.junit.Assert.*;

import com.cyridor.common.data.taximeter.TaximeterConfiguration;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class ScheduleStackTest {
    /**
     * Span bounds are minutes of the day, with Calendar day numbers. Day 2 (Monday) runs from
     * 1320, which is 22:00, to 1440, which is midnight. Day 3 (Tuesday) runs from 0 to 360, which
     * is 06:00.
     */
    static final String CONFIG = "{\"tariff_options\":{\"tariffs\":[{\"id\":2}],\"schedules\":{\"timezone_id\":\"UTC\","
            + "\"stack\":[{\"@type\":\"weekly\",\"id\":4,\"name\":\"Night\",\"days\":["
            + "{\"day\":2,\"spans\":[{\"from\":1320,\"to\":1440}]},{\"day\":3,\"spans\":[{\"from\":0,\"to\":360}]}]}]}}}";

    static Calendar utc(int day, int hour) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear zeroes seconds and milliseconds so instants compare exactly; day 0 rolls back to
        // 31 December 2023, a Sunday.
        cal.clear();
        cal.set(2024, Calendar.JANUARY, day, hour, 0); // 1 January 2024 is a Monday
        return cal;
    }

    @Test
    public void weeklyScheduleNamesTheTime() throws Exception {
        ScheduleStack stack = new ObjectMapper().readValue(CONFIG, TaximeterConfiguration.class).tariff_options.schedules;
        // Monday 23:00 and Tuesday 05:00 fall in Night. Tuesday 06:00 is the span's end and falls
        // outside, which gives a description with an empty name, not null.
        assertEquals("Night", stack.getSceduleDescription(utc(1, 23).getTimeInMillis()).name);
        assertEquals(4, stack.getSceduleDescription(utc(2, 5).getTimeInMillis()).id);
        assertEquals("", stack.getSceduleDescription(utc(2, 6).getTimeInMillis()).name);
    }

    @Test
    public void spanEndsAndNextStartAcrossDays() throws Exception {
        ScheduleStack stack = new ObjectMapper().readValue(CONFIG, TaximeterConfiguration.class).tariff_options.schedules;
        WeeklyEntry weekly = (WeeklyEntry) stack.stack.get(0);
        // getSpan lowers this bound to the next boundary, so it starts at Long.MAX_VALUE and must
        // be reset before each call.
        AtomicLong end = new AtomicLong(Long.MAX_VALUE);
        // Sunday noon lies outside; the next span starts Monday 22:00
        assertFalse(weekly.getSpan(utc(0, 12), null, end));
        assertEquals(utc(1, 22).getTimeInMillis(), end.get());
        // Monday 23:00 lies inside the span that ends at midnight
        end.set(Long.MAX_VALUE);
        assertTrue(weekly.getSpan(utc(1, 23), null, end));
        assertEquals(utc(2, 0).getTimeInMillis(), end.get());
    }
}
