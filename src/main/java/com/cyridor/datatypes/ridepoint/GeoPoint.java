/*
 * Holds one coordinate pair and measures the distance to another point with Android's
 * Location.distanceBetween.
 */
package com.cyridor.datatypes.ridepoint;

import com.cyridor.devicetracker.datatypes.Coords;

/**
 * Where a location lies.
 */
public class GeoPoint {
    private final Coords mCoords;

    public GeoPoint(Coords coords) {
        mCoords = coords;
    }

    public Coords getCoords() {
        return mCoords;
    }

    /** Metres along the earth's surface. */
    public float distanceTo(GeoPoint other) {
        float[] result = new float[1];
        // distanceBetween takes latitude before longitude and writes the distance into result[0].
        android.location.Location.distanceBetween(mCoords.lat, mCoords.lon, other.mCoords.lat, other.mCoords.lon, result);
        return result[0];
    }
}
