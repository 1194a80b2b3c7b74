package com.cyridor.geo;

import com.cyridor.devicetracker.datatypes.FixCoords;

/**
 * A named point the client keeps: a recent or a favorite location.
 */
public class Location {
    public String mName;
    public FixCoords mCoords;
}
