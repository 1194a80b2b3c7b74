package com.cyridor.datatypes.ridepoint;

import android.location.Address;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.geo.Geo;

/**
 * A location that a geocoder found: an address and its point.
 */
public class AddressLocation extends Location {
    private final Address mAddress;

    public AddressLocation(Address address) {
        super(new Coords(address.getLongitude(), address.getLatitude()));
        mAddress = address;
    }

    /** The address's lines, one a line. */
    public String stringify() {
        return Geo.stringifyLocalAddress(mAddress, "\n");
    }

    @Override
    public String stringifyLocal() {
        return stringify();
    }
}
