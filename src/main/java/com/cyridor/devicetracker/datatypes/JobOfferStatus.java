package com.cyridor.devicetracker.datatypes;

/**
 * A vehicle's answer to an offered job: mStatus 0 means no answer, STATUS_ACCEPTED that the driver
 * took the job, and mText is the driver's text.
 */
public class JobOfferStatus {
    public static final int STATUS_ACCEPTED = 2;

    public int mStatus = 0;
    public String mText = "";
}
