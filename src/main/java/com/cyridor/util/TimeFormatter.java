package com.cyridor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
}
