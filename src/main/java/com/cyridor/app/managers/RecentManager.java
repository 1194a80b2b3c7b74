/*
 * Keeps the locations last used for the booking's pick-up and destination in private shared
 * preferences, stored as one list under one key. Each route change re-reads the stored list, moves
 * that location to the front and writes the list back. Nothing is cached in memory, so every call
 * works on what is stored.
 */
package com.cyridor.app.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.geo.Location;

/**
 * The locations the booking's pick-up and destination were last set to, newest first, kept on the device only while
 * the client's store-recent-locations preference allows.
 */
public class RecentManager implements BookingManager.BookingManagerListener {
    /**
     * addRecent trims the list back to this many entries after each insert.
     */
    static final int MAX_RECENTS = 10;
    private static final String KEY = "recent_locations";

    private final CyriDorAppBase mApp;
    private final SharedPreferences mPreferences;

    public RecentManager(CyriDorAppBase app) {
        mApp = app;
        mPreferences = app.getSharedPreferences("recents", Context.MODE_PRIVATE);
    }

    public LocationList getRecent() {
        return LocationList.read(mPreferences, KEY);
    }

    public void removeRecent(Location location) {
        LocationList recents = getRecent();
        // Entries are matched by coordinates. If nothing is stored for them, nothing is written.
        Location kept = recents.find(location.mCoords);
        if (kept != null) {
            recents.mLocations.remove(kept);
            recents.write(mPreferences, KEY);
        }
    }

    @Override
    public void onBookingManagerEvent(BookingManager.BookingManagerEvent event) {
        com.cyridor.datatypes.ridepoint.Location point = null;
        if (event == BookingManager.BookingManagerEvent.ROUTE_FROM_CHANGED)
            point = mApp.getBookingManager().getRidePointFrom().getLocation();
        else if (event == BookingManager.BookingManagerEvent.ROUTE_TO_CHANGED)
            point = mApp.getBookingManager().getRidePointTo().getLocation();
        // The location can be null for other events or for an unset ride point. It is stored only
        // while the client's preference allows.
        if (point != null && mApp.getGlobals().getStoreRecentLocation())
            addRecent(point.stringifyLocal(), point.getGeoPoint().getCoords());
    }

    private void addRecent(String name, Coords coords) {
        LocationList recents = getRecent();
        // An entry at the same coordinates is removed first, so the location moves to the front
        // under its new name instead of being listed twice.
        Location same = recents.find(new FixCoords(coords.lon, coords.lat));
        if (same != null)
            recents.mLocations.remove(same);
        Location location = new Location();
        location.mName = name;
        location.mCoords = new FixCoords(coords.lon, coords.lat);
        recents.mLocations.add(0, location);
        // With 10 stored entries, the insert makes 11, and index 10 (the oldest) is dropped.
        while (recents.mLocations.size() > MAX_RECENTS)
            recents.mLocations.remove(MAX_RECENTS);
        recents.write(mPreferences, KEY);
    }
}
