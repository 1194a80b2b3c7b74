package com.cyridor.map;

import android.app.Activity;
import android.content.Context;

import com.cyridor.map.generic.MapTileSource;

/**
 * Sets up the map for an activity. The app's screens hold no map view and NONE is the only tile source, so there is no
 * tile loader to start.
 */
public class MapSetup {
    public void setup(Activity activity, Context applicationContext, MapTileSource tileSource) {
    }
}
