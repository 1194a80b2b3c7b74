/*
 * Plain record of one driver shift's start and finish times, driver, shift and trace ids; clone
 * copies all five fields into a new instance.
 */
package com.cyridor.devicetracker.datatypes;

public class DriverShift
{
    public long mStart = 0;
    public long mFinish = 0;
    public long mDriver = 0;
    public int mShiftId = 0;
    public int mTraceId = 0;

    public DriverShift clone()
    {
        DriverShift shift = new DriverShift();
        shift.mStart = this.mStart;
        shift.mFinish = this.mFinish;
        shift.mDriver = this.mDriver;
        shift.mShiftId = this.mShiftId;
        shift.mTraceId = this.mTraceId;
        return shift;
    }

}
