/*
 * Serves autocomplete and details from the gazetteer list, which is loaded once at registration.
 * Autocomplete parses the two bounds corners and keeps the GeoStub.search matches inside them. It
 * sorts those by distance from the box centre and labels each one "gz-" plus its list index.
 * Details parses that index back to return the name, address and coordinates.
 */
package com.cyridor.stub;

import org.codehaus.jackson.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the places web service that the Play services stand-in (stubs/java/com/google/android/gms) asks:
 * /maps/api/place/autocomplete/json (input, bounds "lat,lng|lat,lng": the gazetteer places that match the input and
 * lie within the bounds, nearest to the bounds' centre first) and /maps/api/place/details/json (placeid). A place's id
 * is its index in data/gazetteer.json.
 */
public class PlacesStub {
    static final String ID = "gz-";

    static void register(StubServer server) throws IOException {
        final List<JsonNode> places = GeoStub.gazetteer();
        server.on("/maps/api/place/autocomplete/json", r -> r.sendJson(200, autocomplete(places, r.param("input"), r.param("bounds"))));
        server.on("/maps/api/place/details/json", r -> r.sendJson(200, details(places, r.param("placeid"))));
    }

    static Object autocomplete(List<JsonNode> places, String input, String bounds) {
        if (input == null || bounds == null || !bounds.matches(GeoStub.POINT + "\\|" + GeoStub.POINT)) {
            return GeoStub.map("status", "INVALID_REQUEST");
        }
        double[] b = Arrays.stream(bounds.split("[,|]")).mapToDouble(Double::parseDouble).toArray();
        double lat = (b[0] + b[2]) / 2, lon = (b[1] + b[3]) / 2;
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode place : GeoStub.search(places, input, null)) {
            double pLat = place.get("lat").asDouble(), pLon = place.get("lon").asDouble();
            if (pLat >= b[0] && pLat <= b[2] && pLon >= b[1] && pLon <= b[3]) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(p -> GeoStub.distance(lat, lon, p.get("lat").asDouble(), p.get("lon").asDouble())));
        List<Object> predictions = new ArrayList<>();
        for (JsonNode place : found) {
            predictions.add(GeoStub.map("place_id", ID + places.indexOf(place), "description", String.join(", ", GeoStub.text(place, "name"), address(place))));
        }
        return GeoStub.map("predictions", predictions, "status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    static Object details(List<JsonNode> places, String placeId) {
        int index = placeId != null && placeId.matches(ID + "\\d+") ? Integer.parseInt(placeId.substring(ID.length())) : -1;
        if (index < 0 || index >= places.size()) {
            return GeoStub.map("status", placeId == null ? "INVALID_REQUEST" : "NOT_FOUND");
        }
        JsonNode place = places.get(index);
        return GeoStub.map("status", "OK", "result", GeoStub.map("place_id", placeId, "name", GeoStub.text(place, "name"), "formatted_address", address(place),
                "geometry", GeoStub.map("location", GeoStub.map("lat", place.get("lat").asDouble(), "lng", place.get("lon").asDouble()))));
    }

    static String address(JsonNode place) {
        return String.join(", ", GeoStub.text(place, "road"), GeoStub.text(place, "city"), GeoStub.text(place, "country"));
    }
}
