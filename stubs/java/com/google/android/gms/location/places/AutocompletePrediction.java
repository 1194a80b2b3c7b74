package com.google.android.gms.location.places;

/**
 * Stand-in for Google Play services' AutocompletePrediction (Play services is a host service on the device): a place
 * that matches the text looked up, by its id and description.
 */
public final class AutocompletePrediction {
    private final String mPlaceId;
    private final String mDescription;

    AutocompletePrediction(String placeId, String description) {
        mPlaceId = placeId;
        mDescription = description;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public String getDescription() {
        return mDescription;
    }
}
