package com.cyridor.devicetracker.datatypes;

/**
 * The shared-ride wishes of a booking being prepared. Times are in ms.
 */
public class SharedRideExtras {
    public boolean mIsSharedRide = false;
    public boolean mOnlyWomen = false;
    public boolean mVeriyCompanions = false;
    public int mMaxCompanions = 0;
    public long mEarliestPickup = 0;
    public long mLatestArrival = 0;
}
