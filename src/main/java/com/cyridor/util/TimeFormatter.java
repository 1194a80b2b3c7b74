package com.cyridor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Texts of a job's times (ms) in the device's time zone: the date and the time of day.
 */
public class TimeFormatter {

    /** For example "24/12/2025". */
    public static String jobWhenStringDate(long when) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(when));
    }

    /** For example "18:05". */
    public static String jobWhenStringTime(long when) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(when));
    }

    /**
     * The time of day of a job's time in the job's own time zone, timeZoneOffset ms from UTC; for example "18:05".
     */
    public static String jobWhenStringTime(long when, int timeZoneOffset) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(new SimpleTimeZone(timeZoneOffset, "job"));
        return format.format(new Date(when));
    }

    /**
     * The time that shows, in the device's time zone, the date and time of day that the job's time has in the job's
     * time zone (timeZoneOffset ms from UTC).
     */
    public static long getActualDate(long when, int timeZoneOffset) {
        return when + timeZoneOffset - TimeZone.getDefault().getOffset(when);
    }
}
