/*
 * Answers GeoDataApi look-ups by sending its own HTTP requests to the places web service, unlike
 * Play services, which serves them through the device's Play services app. The results go into a
 * buffer with a status, and a failed or refused call leaves the buffer empty.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' Places (Play services is a host service on the device). Its GeoDataApi asks the
 * places web service (maps.googleapis.com, /maps/api/place/autocomplete and /details), which the stand-in server
 * answers from its gazetteer. A failed call answers NETWORK_ERROR, an answer other than OK answers ERROR.
 */
public final class Places {
    static final String SERVICE = "https://maps.googleapis.com/maps/api/place/";

    public static final Api<?> GEO_DATA_API = new Api<Object>();

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        // This stub ignores the filter argument, unlike Play services, which narrows the
        // predictions by it.
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(final GoogleApiClient client, final String query,
                final LatLngBounds bounds, AutocompleteFilter filter) {
            return new PendingResult<AutocompletePredictionBuffer>() {
                @Override
                protected AutocompletePredictionBuffer compute() {
                    List<AutocompletePrediction> predictions = new ArrayList<>();
                    Status status = client.isConnected() ? null : new Status(Status.API_NOT_CONNECTED);
                    try {
                        if (status == null) {
                            JSONObject answer = ask("autocomplete", "input=" + URLEncoder.encode(query, "UTF-8") + "&bounds="
                                    + bounds.southwest.latitude + "," + bounds.southwest.longitude + "%7C" + bounds.northeast.latitude + "," + bounds.northeast.longitude);
                            JSONArray found = answer.optJSONArray("predictions");
                            for (int i = 0; found != null && i < found.length(); i++) {
                                predictions.add(new AutocompletePrediction(found.getJSONObject(i).getString("place_id"), found.getJSONObject(i).getString("description")));
                            }
                            status = statusOf(answer);
                        }
                    } catch (IOException | JSONException e) {
                        status = new Status(Status.NETWORK_ERROR);
                    }
                    return new AutocompletePredictionBuffer(status, status.isSuccess() ? predictions : new ArrayList<AutocompletePrediction>());
                }
            };
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(final GoogleApiClient client, final String... placeIds) {
            return new PendingResult<PlaceBuffer>() {
                @Override
                protected PlaceBuffer compute() {
                    List<Place> places = new ArrayList<>();
                    Status status = new Status(client.isConnected() ? Status.SUCCESS : Status.API_NOT_CONNECTED);
                    try {
                        for (int i = 0; i < placeIds.length && status.isSuccess(); i++) {
                            JSONObject answer = ask("details", "placeid=" + URLEncoder.encode(placeIds[i], "UTF-8"));
                            status = statusOf(answer);
                            if (status.isSuccess()) {
                                JSONObject place = answer.getJSONObject("result");
                                JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
                                places.add(new Place(place.getString("name"), place.getString("formatted_address"),
                                        new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
                            }
                        }
                    } catch (IOException | JSONException e) {
                        status = new Status(Status.NETWORK_ERROR);
                    }
                    return new PlaceBuffer(status, status.isSuccess() ? places : new ArrayList<Place>());
                }
            };
        }
    };

    private Places() {
    }

    static Status statusOf(JSONObject answer) {
        String status = answer.optString("status");
        return new Status(status.equals("OK") || status.equals("ZERO_RESULTS") ? Status.SUCCESS : Status.ERROR);
    }

    static JSONObject ask(String lookup, String query) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE + lookup + "/json?" + query).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
