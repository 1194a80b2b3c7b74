package com.cyridor.datatypes.ridepoint;

import android.content.Context;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.panama.app.R;

/**
 * A location the client renamed: it shows the name given and keeps the location it was made from.
 */
public class CustomLocation extends Location {
    private final String mName;
    private final Location mOriginal;

    public CustomLocation(String name, Location original) {
        super(original.getGeoPoint().getCoords());
        mName = name;
        mOriginal = original;
    }

    public String getName() {
        return mName;
    }

    public Location getOriginal() {
        return mOriginal;
    }

    public Coords getCoords() {
        return getGeoPoint().getCoords();
    }

    /** The text shown for the location: its name. */
    public String stringify() {
        return mName;
    }

    @Override
    public String stringifyLocal() {
        return mName;
    }

    /** The name with the original location's text beside it. */
    public String stringifyWithOriginal(Context context) {
        return context.getString(R.string.location_with_original, mName, mOriginal.stringifyLocal());
    }
}
