/*
 * Finds which schedule covers a moment. The millis value becomes a Calendar in the stack's time
 * zone, and the stack is scanned in list order, so the first schedule whose contains matches wins.
 * When none matches, the description keeps id 0 and an empty name.
 */
package com.cyridor.common.data.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleStack {
    public String timezone_id;
    public ArrayList<ScheduleBase> stack;
    private TimeZone timezone = null;

    public ScheduleStack() {
        stack = new ArrayList<ScheduleBase>();
    }

    public ScheduleDescription getSceduleDescription(long millis){
        ScheduleDescription desc = new ScheduleDescription();
        final Calendar calendar = getCalendar(millis);
        for (ScheduleBase schedule : stack) {
            if (schedule.contains(calendar)) {
                desc.id = schedule.mId;
                desc.name = schedule.mName;
                break;
            }
        }
        return desc;
    }


    private TimeZone getTimeZone() {
        // The zone is resolved once and cached, so later changes to timezone_id are not seen; an
        // unrecognised id yields GMT rather than an exception.
        if (timezone == null) {
            try {
                timezone = TimeZone.getTimeZone(timezone_id);
            } catch (Exception e) {
                timezone = TimeZone.getDefault();
            }
        }
        return timezone;
    }

    private Calendar getCalendar(long unix_time_millis) {
        final Calendar calendar = Calendar.getInstance(getTimeZone());
        calendar.setTimeInMillis(unix_time_millis);
        return calendar;
    }

    public static class ScheduleDescription {
        public int id;
        public String name;
        public ScheduleDescription(){
            id = 0;
            name = "";
        }
    }
}
