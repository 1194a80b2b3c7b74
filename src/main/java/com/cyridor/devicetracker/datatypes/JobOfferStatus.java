package com.cyridor.devicetracker.datatypes;

/**
 * A vehicle's answer to an offered job: mStatus 0 means no answer, and mText is the driver's text.
 */
public class JobOfferStatus {
    public int mStatus = 0;
    public String mText = "";
}
