package com.cyridor.stub;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the dispatch backend that the app's managers talk to (the host and port of the app's settings file):
 * sign-in with the profile and accounts, the providers that serve a point, and the vehicles live near a point. Its data
 * is in data/dispatch: users.json, providers.json and vehicles.json.
 */
public class DispatchStub {
    /** The code of a sign-in with an unknown user or a wrong password. */
    static final int ERROR_BAD_CREDENTIALS = 0x00110000;
    static final double LIVE_RADIUS_KM = 5;

    private final JsonNode users;
    private final JsonNode providers;
    private final JsonNode vehicles;
    private final Map<String, JsonNode> sessions = new ConcurrentHashMap<>();
    private final AtomicLong sessionCounter = new AtomicLong();

    DispatchStub() throws IOException {
        users = read("users.json");
        providers = read("providers.json");
        vehicles = read("vehicles.json");
    }

    private static JsonNode read(String name) throws IOException {
        return StubServer.JSON.readTree(new File(StubServer.DATA + "/dispatch/" + name));
    }

    public static void register(StubServer server) throws IOException {
        DispatchStub stub = new DispatchStub();
        server.on("/dispatch/signin", stub::signIn);
        server.on("/dispatch/providers", stub::providers);
        server.on("/dispatch/live", stub::live);
    }

    /** {"username", "password"}: the session, profile and accounts, or 401 with the error code. */
    void signIn(StubServer.Request request) throws IOException {
        JsonNode body = request.json();
        for (JsonNode user : users) {
            if (user.get("username").asText().equals(body.path("username").asText())
                    && user.get("password").asText().equals(body.path("password").asText())) {
                String session = "s" + sessionCounter.incrementAndGet() + "-" + user.get("username").asText();
                sessions.put(session, user);
                ObjectNode answer = StubServer.JSON.createObjectNode();
                answer.put("session", session);
                answer.put("profile", user.get("profile"));
                answer.put("accounts", user.get("accounts"));
                request.sendJson(200, answer);
                return;
            }
        }
        ObjectNode error = StubServer.JSON.createObjectNode();
        error.put("error", ERROR_BAD_CREDENTIALS);
        request.sendJson(401, error);
    }

    /**
     * lat, lon: the providers whose service area holds the point, nearest first, each with the vehicle types that take
     * the passengers, bags and wheelchairs asked (and of the type asked, when it isn't 0); a provider with no such type
     * is left out.
     */
    void providers(StubServer.Request request) throws IOException {
        double lat = Double.parseDouble(request.param("lat"));
        double lon = Double.parseDouble(request.param("lon"));
        int passengers = intParam(request, "passengers"), bags = intParam(request, "bags");
        int wheelchairs = intParam(request, "wheelchairs"), type = intParam(request, "type");
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode provider : providers) {
            double km = km(lat, lon, provider.get("base"));
            if (km > provider.get("radius_km").asDouble()) {
                continue;
            }
            ArrayNode types = StubServer.JSON.createArrayNode();
            for (JsonNode vehicleType : provider.get("vehicle_types")) {
                if ((type == 0 || vehicleType.get("type").asInt() == type) && vehicleType.get("passengers").asInt() >= passengers
                        && vehicleType.get("bags").asInt() >= bags && vehicleType.get("wheelchairs").asInt() >= wheelchairs) {
                    types.add(vehicleType);
                }
            }
            if (types.size() > 0) {
                ObjectNode entry = StubServer.JSON.createObjectNode();
                entry.putAll((ObjectNode) provider);
                entry.remove("base");
                entry.remove("radius_km");
                entry.put("vehicle_types", types);
                entry.put("distance_km", km);
                found.add(entry);
            }
        }
        found.sort(Comparator.comparingDouble(entry -> entry.get("distance_km").asDouble()));
        ObjectNode answer = StubServer.JSON.createObjectNode();
        answer.putArray("providers").addAll(found);
        request.sendJson(200, answer);
    }

    /** lat, lon: the vehicles within LIVE_RADIUS_KM of the point, and the companies they drive for. */
    void live(StubServer.Request request) throws IOException {
        double lat = Double.parseDouble(request.param("lat"));
        double lon = Double.parseDouble(request.param("lon"));
        ObjectNode answer = StubServer.JSON.createObjectNode();
        ArrayNode near = answer.putArray("vehicles");
        Set<Integer> companyIds = new LinkedHashSet<>();
        for (JsonNode vehicle : vehicles) {
            if (km(lat, lon, vehicle.get("coords")) <= LIVE_RADIUS_KM) {
                near.add(vehicle);
                companyIds.add(vehicle.get("company_id").asInt());
            }
        }
        ArrayNode companies = answer.putArray("companies");
        for (JsonNode provider : providers) {
            if (companyIds.remove(provider.get("dispatch_id").asInt())) {
                ObjectNode company = companies.addObject();
                company.put("id", provider.get("dispatch_id").asInt());
                company.put("name", provider.get("company").asText());
            }
        }
        request.sendJson(200, answer);
    }

    private static int intParam(StubServer.Request request, String name) {
        String value = request.param(name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /** Great-circle distance in km from the point to a {"lat", "lon"} node. */
    static double km(double lat, double lon, JsonNode to) {
        double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(to.get("lat").asDouble());
        double dLat = lat2 - lat1, dLon = Math.toRadians(to.get("lon").asDouble() - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
