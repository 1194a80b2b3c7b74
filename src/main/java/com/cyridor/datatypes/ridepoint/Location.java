package com.cyridor.datatypes.ridepoint;

import com.cyridor.devicetracker.datatypes.Coords;

/**
 * A location a ride point can be set to: a point and the text shown for it.
 */
public abstract class Location {
    private final GeoPoint mGeoPoint;

    protected Location(Coords coords) {
        mGeoPoint = new GeoPoint(coords);
    }

    public GeoPoint getGeoPoint() {
        return mGeoPoint;
    }

    /** The text shown for the location, its lines separated by "\n". */
    public abstract String stringifyLocal();
}
