/*
 * Answers geocoding, nominatim search and reverse, and directions requests from the gazetteer,
 * which is read once at registration, and from the coordinates sent, without calling any outside
 * service.
 */
package com.cyridor.stub;

import org.codehaus.jackson.JsonNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the geocoding services the code calls: the Google geocoding API (/maps/api/geocode/json, as
 * GoogleGeocoder and GoogleProxyGeocoder ask it), MapQuest's nominatim search and reverse (/nominatim/v1/), and the
 * directions API (/maps/api/directions/json, GoogleAPIRouteService). Answers come from the gazetteer in
 * data/gazetteer.json and the coordinates sent.
 */
public class GeoStub {
    static final double REVERSE_RADIUS = 20000;
    static final double SPEED = 30 / 3.6;
    static final String POINT = "-?[\\d.]+,-?[\\d.]+";

    static void register(StubServer server) throws IOException {
        final List<JsonNode> places = gazetteer();
        // Unlike Google's geocoding API, this ignores the key parameter, so it never answers
        // REQUEST_DENIED, and each result holds only formatted_address and geometry.location, with
        // no address_components, place_id or types.
        server.on("/maps/api/geocode/json", r -> r.sendJson(200, geocode(places, r)));
        server.on("/nominatim/v1/search.php", r -> {
            List<Object> answer = new ArrayList<>();
            for (JsonNode place : search(places, r.param("q"), null)) {
                answer.add(nominatim(place));
            }
            r.sendJson(200, answer);
        });
        server.on("/nominatim/v1/reverse.php", r -> {
            List<JsonNode> near = nearest(places, Double.parseDouble(r.param("lat")), Double.parseDouble(r.param("lon")));
            r.sendJson(200, near.isEmpty() ? map("error", "Unable to geocode") : nominatim(near.get(0)));
        });
        server.on("/maps/api/directions/json", r -> r.sendJson(200, directions(r.param("origin"), r.param("destination"))));
    }

    static List<JsonNode> gazetteer() throws IOException {
        List<JsonNode> places = new ArrayList<>();
        for (JsonNode place : StubServer.JSON.readTree(new File(StubServer.DATA, "gazetteer.json"))) {
            places.add(place);
        }
        return places;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String text(JsonNode place, String key) {
        return place.get(key).asText();
    }

    /** Great-circle distance in meters. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Places with a word starting with each word of the query; with bounds (lat,lng|lat,lng), those inside come first. */
    static List<JsonNode> search(List<JsonNode> places, String query, String bounds) {
        List<String> words = words(query);
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode place : places) {
            List<String> text = words(String.join(" ", text(place, "name"), text(place, "road"), text(place, "suburb"),
                    text(place, "city"), text(place, "state"), text(place, "country")));
            if (!words.isEmpty() && words.stream().allMatch(w -> text.stream().anyMatch(t -> t.startsWith(w)))) {
                found.add(place);
            }
        }
        if (bounds != null) {
            double[] b = Arrays.stream(bounds.split("[,|]")).mapToDouble(Double::parseDouble).toArray();
            found.sort(Comparator.comparing(p -> !(p.get("lat").asDouble() >= b[0] && p.get("lat").asDouble() <= b[2]
                    && p.get("lon").asDouble() >= b[1] && p.get("lon").asDouble() <= b[3])));
        }
        return found;
    }

    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : (text == null ? "" : text).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** Places within REVERSE_RADIUS of the point, nearest first. */
    static List<JsonNode> nearest(List<JsonNode> places, double lat, double lon) {
        List<JsonNode> near = new ArrayList<>();
        for (JsonNode place : places) {
            if (distance(lat, lon, place.get("lat").asDouble(), place.get("lon").asDouble()) <= REVERSE_RADIUS) {
                near.add(place);
            }
        }
        near.sort(Comparator.comparingDouble(p -> distance(lat, lon, p.get("lat").asDouble(), p.get("lon").asDouble())));
        return near;
    }

    static Map<String, Object> geocode(List<JsonNode> places, StubServer.Request r) {
        List<JsonNode> found;
        String address = r.param("address"), latlng = r.param("latlng");
        if (address != null && !address.trim().isEmpty()) {
            found = search(places, address, r.param("bounds"));
        } else if (latlng != null && latlng.matches(POINT)) {
            String[] point = latlng.split(",");
            found = nearest(places, Double.parseDouble(point[0]), Double.parseDouble(point[1]));
        } else {
            return map("status", "INVALID_REQUEST", "error_message", "Give address or latlng.");
        }
        List<Object> results = new ArrayList<>();
        for (JsonNode place : found) {
            results.add(map("formatted_address", String.join(", ", text(place, "name"), text(place, "road"), text(place, "city"), text(place, "country")),
                    "geometry", map("location", map("lat", place.get("lat").asDouble(), "lng", place.get("lon").asDouble()))));
        }
        return map("results", results, "status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    /** A nominatim place: display_name from the name down to the country, the parts under their keys. */
    static Map<String, Object> nominatim(JsonNode place) {
        Map<String, Object> parts = map(text(place, "kind"), text(place, "name"));
        List<String> display = new ArrayList<>(Arrays.asList(text(place, "name")));
        for (String key : new String[] {"road", "suburb", "city", "state", "country"}) {
            parts.put(key, text(place, key));
            display.add(text(place, key));
        }
        return map("lat", text(place, "lat"), "lon", text(place, "lon"), "display_name", String.join(", ", display), "address", parts);
    }

    /** A route of two steps, first along the origin's latitude, then along the destination's longitude. */
    static Map<String, Object> directions(String origin, String destination) {
        // Unlike the Google directions API, which also takes addresses and follows roads, this
        // takes only lat,lng pairs and answers NOT_FOUND for any other origin or destination; its
        // durations assume a fixed 30 km/h.
        if (origin == null || destination == null) {
            return map("status", "INVALID_REQUEST");
        }
        if (!origin.matches(POINT) || !destination.matches(POINT)) {
            return map("status", "NOT_FOUND");
        }
        double[] from = Arrays.stream(origin.split(",")).mapToDouble(Double::parseDouble).toArray();
        double[] to = Arrays.stream(destination.split(",")).mapToDouble(Double::parseDouble).toArray();
        double[][] points = {from, {from[0], to[1]}, to};
        List<Object> steps = new ArrayList<>();
        long meters = 0;
        for (int i = 0; i < 2; i++) {
            long stepMeters = Math.round(distance(points[i][0], points[i][1], points[i + 1][0], points[i + 1][1]));
            steps.add(map("start_location", map("lat", points[i][0], "lng", points[i][1]),
                    "end_location", map("lat", points[i + 1][0], "lng", points[i + 1][1]),
                    "distance", map("value", stepMeters), "duration", map("value", Math.round(stepMeters / SPEED))));
            meters += stepMeters;
        }
        long seconds = Math.round(meters / SPEED);
        Map<String, Object> leg = map("distance", map("value", meters, "text", String.format(Locale.ROOT, "%.1f km", meters / 1000.0)),
                "duration", map("value", seconds, "text", Math.round(seconds / 60.0) + " mins"), "steps", steps);
        return map("routes", Arrays.asList(map("legs", Arrays.asList(leg))), "status", "OK");
    }
}
