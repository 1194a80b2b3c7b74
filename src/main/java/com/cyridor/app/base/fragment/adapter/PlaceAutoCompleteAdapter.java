/*
 * Turns a typed query into place predictions from Play services' GeoDataApi and hands them to the
 * one callback given at construction. searchPlaces sends the request through the held
 * GoogleApiClient. When the result arrives, each prediction becomes a PlaceAutocomplete, the
 * buffer is released, and the list goes to the callback with the caller's searchId, so the caller
 * can match the answer to its query.
 */
package com.cyridor.app.base.fragment.adapter;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

/**
 * Searches places through Play services' GeoDataApi within the bounds given, and answers each search with the id it
 * was issued under (no results when the search failed).
 */
public class PlaceAutoCompleteAdapter extends AutoCompleteAdapter {

    /**
     * A place found, by its id and description. Two are equal when they are the same place.
     */
    public static class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public boolean equals(Object other) {
            // Compares only the string form of placeId, so two different CharSequence types
            // holding the same characters are equal, and description plays no part.
            return other instanceof PlaceAutocomplete && placeId.toString().equals(((PlaceAutocomplete) other).placeId.toString());
        }

        @Override
        public int hashCode() {
            // Hashes the same string that equals compares, so equal places land in the same hash
            // bucket.
            return placeId.toString().hashCode();
        }
    }

    public interface PlaceAutoCompleteCallback {
        void onResults(ArrayList<PlaceAutocomplete> results, int searchId);
    }

    private final GoogleApiClient mGoogleApiClient;
    private final PlaceAutoCompleteCallback mCallback;

    public PlaceAutoCompleteAdapter(Context context, GoogleApiClient googleApiClient, PlaceAutoCompleteCallback callback) {
        mGoogleApiClient = googleApiClient;
        mCallback = callback;
    }

    public void searchPlaces(String query, LatLngBounds bounds, AutocompleteFilter filter, final int searchId) {
        Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, query, bounds, filter).setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
            @Override
            public void onResult(AutocompletePredictionBuffer predictions) {
                ArrayList<PlaceAutocomplete> results = new ArrayList<>();
                // A failed status leaves results empty, but the callback below still fires.
                if (predictions.getStatus().isSuccess()) {
                    for (AutocompletePrediction prediction : predictions) {
                        results.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getDescription()));
                    }
                }
                // Runs on both the success and failure paths, and only after the loop has finished
                // reading the buffer.
                predictions.release();
                mCallback.onResults(results, searchId);
            }
        });
    }
}
