/*
 * Matches calendar moments against weekly spans of minutes. Each Day holds minute ranges for one
 * DAY_OF_WEEK and is keyed by it in mDays, so JSON "days" round-trips as a plain collection.
 * contains tests the moment's minute of day against that day's spans. getSpan walks forward up to
 * seven days from a start time, tightening the shared ts_end bound to where the current span ends
 * or the next one starts.
 */
package com.cyridor.common.data.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class WeeklyEntry extends ScheduleEntry {

    @JsonIgnore
    public HashMap<Integer, WeeklyEntry.Day> mDays = new HashMap<Integer, WeeklyEntry.Day>();

    WeeklyEntry() {
        super(1);
    }

    @JsonProperty("days")
    public Collection<WeeklyEntry.Day> getDays() {
        return mDays.values();
    }

    @JsonProperty("days")
    public void setDays(Collection<WeeklyEntry.Day> collection) {
        // Clearing first makes the collection replace the days rather than merge with them; if two
        // entries share mDay, the later one is kept.
        mDays.clear();
        for (WeeklyEntry.Day d : collection)
            mDays.put(d.mDay, d);
    }

    @Override
    public boolean contains(Calendar cal) {
        // DAY_OF_WEEK runs 1 to 7 with Sunday as 1, the same values used as keys in mDays.
        final int day = cal.get(Calendar.DAY_OF_WEEK);
        final WeeklyEntry.Day weekDay = mDays.get(day);
        if (weekDay == null)
            return false;
        // Seconds are dropped, so 09:30:59 gives minute 570.
        final int minuteOfDay = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        return weekDay.contains(minuteOfDay);
    }

    @Override
    public boolean getSpan(Calendar from, Calendar to, AtomicLong ts_end) {
        final int DAY_OF_WEEK_INC = 86400000; // msec

        int dayOfWeek = from.get(Calendar.DAY_OF_WEEK);
        int minuteOfDay = from.get(Calendar.HOUR_OF_DAY) * 60 + from.get(Calendar.MINUTE);

        // This is the start of from's day with from's seconds and millis kept; for 10:15:20,
        // minuteOfDay is 615 and ts is 00:00:20.
        long ts = from.getTimeInMillis() - (long) minuteOfDay * 60000;
        for (int i = 0; i < 7; ++i) {

            // Once a day starts at or after the bound, no later span can tighten it.
            if(ts >= ts_end.get()){
                break;
            }

            final WeeklyEntry.Day weekDay = mDays.get(dayOfWeek);

            if (weekDay != null) {
                WeeklyEntry.DayTimeSpan timeSpan = weekDay.getFirstSpanFrom(minuteOfDay);
                if (timeSpan != null) {
                    // Only on the first day can from already be inside a span; getFirstSpanFrom
                    // guarantees mTo is after minuteOfDay, so mFrom at or before it means inside.
                    if (i == 0 && minuteOfDay >= timeSpan.mFrom) {
                        // For from at 10:15 and the span 540 to 720, this adds 105 minutes, giving
                        // 12:00.
                        long ts_e = from.getTimeInMillis() + 60000L * (timeSpan.mTo - minuteOfDay);

                        if(ts_e < ts_end.get()){
                            ts_end.set(ts_e);
                        }

                        return true;
                    }

                    // On a later day, a span starting at 780 gives ts plus 13 hours, that day's
                    // 13:00.
                    long ts_s = ts + 60000L * timeSpan.mFrom;

                    if(ts_s < ts_end.get()){
                        ts_end.set(ts_s);
                    }

                    return false;
                }
            }

            // continue at the start of the next day
            ts += DAY_OF_WEEK_INC;
            // Saturday (7) wraps to Sunday (1); minute 0 makes every span of the next day
            // eligible.
            dayOfWeek = dayOfWeek % 7 + 1;
            minuteOfDay = 0;
        }

        return false;
    }

    /**
     * The spans of one day of the week; mDay is a Calendar.DAY_OF_WEEK value (1 is Sunday).
     */
    public static class Day {
        @JsonProperty("day")
        public int mDay;
        @JsonProperty("spans")
        public ArrayList<DayTimeSpan> mSpans = new ArrayList<DayTimeSpan>();

        public boolean contains(int minuteOfDay) {
            for (DayTimeSpan span : mSpans)
                if (span.contains(minuteOfDay))
                    return true;
            return false;
        }

        /**
         * Of the spans that end after minuteOfDay, the one that starts first; null if none.
         */
        public DayTimeSpan getFirstSpanFrom(int minuteOfDay) {
            DayTimeSpan first = null;
            for (DayTimeSpan span : mSpans)
                if (span.mTo > minuteOfDay && (first == null || span.mFrom < first.mFrom))
                    first = span;
            return first;
        }
    }

    /**
     * Minutes of the day from mFrom up to, not including, mTo (at most 1440).
     */
    public static class DayTimeSpan {
        @JsonProperty("from")
        public int mFrom;
        @JsonProperty("to")
        public int mTo;

        public boolean contains(int minuteOfDay) {
            return minuteOfDay >= mFrom && minuteOfDay < mTo;
        }
    }
}
