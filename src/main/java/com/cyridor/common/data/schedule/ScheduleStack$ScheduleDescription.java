package com.cyridor.common.data.schedule;

/**
 * id 0 and the empty name are the values left when no schedule matched.
 */
public class ScheduleStack$ScheduleDescription {
    public int id;
    public String name;
    final ScheduleStack outer;
    public ScheduleStack$ScheduleDescription(ScheduleStack that){
        outer = that;
        id = 0;
        name = "";
    }
}
