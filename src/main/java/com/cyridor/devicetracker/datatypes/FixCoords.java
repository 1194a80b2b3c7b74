package com.cyridor.devicetracker.datatypes;

/**
 * Longitude/latitude in fixed point: whole millionths of a degree.
 */
public class FixCoords {
    public int lon = 0;
    public int lat = 0;

    public FixCoords() {
    }

    /**
     * Takes degrees, longitude first, rounded to the nearest millionth.
     */
    public FixCoords(double lon, double lat) {
        this.lon = (int) Math.round(lon * 1e6);
        this.lat = (int) Math.round(lat * 1e6);
    }

    public Coords toCoords() {
        return new Coords(lon / 1e6, lat / 1e6);
    }
}
