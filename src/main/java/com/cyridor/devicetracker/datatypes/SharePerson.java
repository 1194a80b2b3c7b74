package com.cyridor.devicetracker.datatypes;

/**
 * A client sharing a ride, as listed in a job's tags.
 */
public class SharePerson {
    public long mId;
    public String mName;
    public String phone;
}
