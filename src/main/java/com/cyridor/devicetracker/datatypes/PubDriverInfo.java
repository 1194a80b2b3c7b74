package com.cyridor.devicetracker.datatypes;

/**
 * What a client may see of a job's driver.
 */
public class PubDriverInfo {
    public long mId;
    public String mFirstName;
    public String mLastName;
}
