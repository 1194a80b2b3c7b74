/*
 * Stores a list of locations as one JSON string under a preferences key, using the app's JSON
 * mapper for both directions. read never fails: a missing key or unreadable JSON gives an empty
 * list. write throws IllegalStateException when the list can't be serialized. find matches a point
 * by comparing both coordinates with ==.
 */
package com.cyridor.app.managers;

import android.content.SharedPreferences;

import com.cyridor.app.util.JSONMapper;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.geo.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Locations the client keeps (recents, favorites), stored as JSON under a key of the app's preferences.
 */
public class LocationList {
    public List<Location> mLocations = new ArrayList<>();

    static LocationList read(SharedPreferences preferences, String key) {
        String json = preferences.getString(key, null);
        try {
            // A missing key gives an empty list instead of null.
            return json != null ? JSONMapper.getMapper().readValue(json, LocationList.class) : new LocationList();
        } catch (IOException e) {
            // Unreadable stored JSON also gives an empty list, which the next write then
            // overwrites.
            return new LocationList();
        }
    }

    void write(SharedPreferences preferences, String key) {
        try {
            // apply() updates the preferences in memory at once and writes them to disk in the
            // background.
            preferences.edit().putString(key, JSONMapper.getMapper().writeValueAsString(this)).apply();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The kept location at the same point, if any. */
    Location find(FixCoords coords) {
        for (Location location : mLocations) {
            // Compares both coordinates with == and no tolerance, and returns the first match.
            if (location.mCoords.lon == coords.lon && location.mCoords.lat == coords.lat)
                return location;
        }
        return null;
    }
}
