package com.cyridor.datatypes.ridepoint;

/**
 * One end of the ride being booked (0 pick-up, 1 destination) and the location it is set to, if any.
 */
public class RidePoint {
    private final int mType;
    private Location mLocation;

    public RidePoint(int type) {
        mType = type;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    /** Set to a location with a point. */
    public boolean isValid() {
        return mLocation != null && mLocation.getGeoPoint().getCoords().isValid();
    }
}
