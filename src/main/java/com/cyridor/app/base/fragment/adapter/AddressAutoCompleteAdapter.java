package com.cyridor.app.base.fragment.adapter;

import android.content.Context;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.geo.AsyncGeocoder;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Searches addresses through the geocoder, within the bounds when there are some; the listener hears the addresses
 * with the search id as the tag.
 */
public class AddressAutoCompleteAdapter extends AutoCompleteAdapter {
    private final AsyncGeocoder mGeocoder;
    private final AsyncGeocoder.Listener mListener;

    public AddressAutoCompleteAdapter(Context context, AsyncGeocoder.Listener listener) {
        mGeocoder = new AsyncGeocoder(context);
        mListener = listener;
    }

    public void searchPlaces(String query, LatLngBounds bounds, int searchId) {
        if (bounds != null) {
            mGeocoder.asyncFromLocationName(query, new Coords(bounds.southwest.longitude, bounds.southwest.latitude),
                    new Coords(bounds.northeast.longitude, bounds.northeast.latitude), mListener, searchId);
        } else {
            mGeocoder.asyncFromLocationName(query, mListener, searchId);
        }
    }
}
