/*
 * Stores the client's favorite locations in a private preferences file, one list per client under
 * the key "client_<id>". Every change reads the whole list, edits it and writes it back, so
 * nothing is cached between calls. Both mutators first require an open session and show a sign-in
 * toast otherwise. Without a session, getFavorites returns an empty list.
 */
package com.cyridor.app.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.geo.Location;
import com.cyridor.panama.app.R;

/**
 * The signed-in client's favorite locations, kept on the device per client.
 */
public class FavoritesManager {
    /**
     * Thrown by addFavorite when a favorite already sits at exactly the same coordinates.
     */
    public static class DuplicateFavoriteException extends Exception {
    }

    private final CyriDorAppBase mApp;
    private final SharedPreferences mPreferences;

    public FavoritesManager(CyriDorAppBase app) {
        mApp = app;
        mPreferences = app.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    private String key() {
        // Dereferences the profile, so it needs an open session; client id 42 gives the key
        // "client_42".
        return "client_" + mApp.getClientSessionManager().getProfile().mId;
    }

    /** Favorites need a session: without one the client is told to sign in first. */
    public boolean checkSessionStatus(Context context) {
        if (mApp.getClientSessionManager().isSessionOpen())
            return true;
        Toast.makeText(context, R.string.Sign_in_first, Toast.LENGTH_SHORT).show();
        return false;
    }

    public LocationList getFavorites() {
        // Checking the session first keeps key() from reaching a null profile.
        return mApp.getClientSessionManager().isSessionOpen() ? LocationList.read(mPreferences, key()) : new LocationList();
    }

    /** Adds the point under the name; a point that already is a favorite throws. */
    public boolean addFavorite(Context context, String name, Coords coords) throws DuplicateFavoriteException {
        if (!checkSessionStatus(context))
            return false;
        LocationList favorites = getFavorites();
        // Matches on coordinates alone, so the same point under a different name still counts as a
        // duplicate.
        if (favorites.find(new FixCoords(coords.lon, coords.lat)) != null)
            throw new DuplicateFavoriteException();
        Location location = new Location();
        location.mName = name;
        location.mCoords = new FixCoords(coords.lon, coords.lat);
        favorites.mLocations.add(location);
        favorites.write(mPreferences, key());
        return true;
    }

    public boolean removeFavorite(Context context, Location location) {
        if (!checkSessionStatus(context))
            return false;
        LocationList favorites = getFavorites();
        // Looks the location up by coordinates, not by identity: the list was just read anew, so
        // the caller's object is never in it.
        Location kept = favorites.find(location.mCoords);
        // Returns false, not an exception, when no favorite sits at that point.
        if (kept == null)
            return false;
        favorites.mLocations.remove(kept);
        favorites.write(mPreferences, key());
        return true;
    }
}
