package com.cyridor.common.data.schedule;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A schedule of one kind (type 1 is weekly) that can also tell where its spans begin and end.
 */
public abstract class ScheduleEntry extends ScheduleBase {
    @JsonIgnore
    public final int type;

    ScheduleEntry(int type) {
        this.type = type;
    }

    /**
     * Returns whether from lies inside a span, and lowers ts_end (ms) to where that changes.
     */
    public abstract boolean getSpan(Calendar from, Calendar to, AtomicLong ts_end);
}
