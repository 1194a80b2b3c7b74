package com.cyridor.stub;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.MissingNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the dispatch backend that the app's managers talk to (the host and port of the app's settings file):
 * sign-in with the profile and accounts, the providers that serve a point, and the vehicles live near a point; booking
 * (normal and shared), joining a shared job, offering a job to a vehicle and the driver's answer, the jobs, the vouchers,
 * and the drivers' pictures; a job's driver (the vehicle that takes it), its rating and its fare receipt; the clients'
 * cards, kept per user and company. Standing in for a dispatch that drives the taxis, it moves a booked job on by one
 * state each time the job is read. Its data is in data/dispatch: users.json, providers.json (with each provider's card
 * processor and the key its gateway takes), vehicles.json, vouchers.json and tariffs.json (each company's tariff); the
 * jobs, ratings and cards it is sent live in memory.
 */
public class DispatchStub {
    /** The code of a sign-in with an unknown user or a wrong password. */
    static final int ERROR_BAD_CREDENTIALS = 0x00110000;
    static final double LIVE_RADIUS_KM = 5;
    /** Booking errors; the low 16 bits tell details (for a missing flight: 1 at the pick-up, 2 at the drop-off). */
    static final int ERROR_NO_PICKUP = 0x00220000, ERROR_COMPANY = 0x00230000, ERROR_FLIGHT_MISSING = 0x00240000,
            ERROR_ACCOUNT = 0x00250000, ERROR_JOB_NOT_SHARED = 0x00310000, ERROR_SHARED_JOB_FULL = 0x00320000,
            ERROR_NO_VEHICLE = 0x00410000, ERROR_NO_OFFER = 0x00420000, ERROR_NO_JOB = 0x00430000;
    /** The codes of a job that has no driver yet or isn't delivered, and of a rating out of 0 to 100. */
    static final int ERROR_NO_DRIVER = 0x00440000, ERROR_NOT_DELIVERED = 0x00450000, ERROR_BAD_RATING = 0x00460000;
    /** The job status flags and states the app reads (BaseJob). */
    static final int STATUS_PENDING_VERIFY = 0x0010, STATUS_OPEN = 0x10000, STATUS_SHARED = 0x200000, STATE_CALLOUT = 1,
            STATE_DELIVERED = 4, STATE_INACTIVE = 0;
    /** The state times ("stimes"): the one each state sets when the job moves into it, then the closing time. */
    static final String[] STATE_TIMES = {"start", "arv", "pob", "drp", "clo"};
    /** A driver's answers to an offer (JobOfferStatus): none, a text, accepted, and another answer with a text. */
    static final int ANSWER_NONE = 0, ANSWER_TEXT = 1, ANSWER_ACCEPTED = 2, ANSWER_OTHER = 3;
    /** The codes of a card for an unknown user, for a company with another processor, and of a card not accepted. */
    static final int ERROR_UNKNOWN_USER = 0x00120001, ERROR_WRONG_PROCESSOR = 0x00120002, ERROR_BAD_CARD = 0x00120003;

    private final JsonNode users;
    private final JsonNode providers;
    private final JsonNode vehicles;
    private final AtomicLong sessionCounter = new AtomicLong();
    private final JsonNode vouchers;
    private final AtomicLong jobCounter = new AtomicLong(20000);
    private final Map<Long, ObjectNode> jobs = new ConcurrentHashMap<>();
    /** The last offer to each vehicle ("company/vehicle"): its job id and the driver's answer. */
    private final Map<String, ObjectNode> offers = new ConcurrentHashMap<>();
    /** The stored cards: user id, then company (dispatch) id. */
    private final Map<Integer, Map<Integer, JsonNode>> cards = new ConcurrentHashMap<>();
    private final AtomicLong cardCounter = new AtomicLong();
    private final JsonNode tariffs;
    private final Map<Long, ObjectNode> ratings = new ConcurrentHashMap<>();

    DispatchStub() throws IOException {
        users = read("users.json");
        providers = read("providers.json");
        vehicles = read("vehicles.json");
        vouchers = read("vouchers.json");
        tariffs = read("tariffs.json");
    }

    private static JsonNode read(String name) throws IOException {
        return StubServer.JSON.readTree(new File(StubServer.DATA + "/dispatch/" + name));
    }

    public static void register(StubServer server) throws IOException {
        DispatchStub stub = new DispatchStub();
        server.on("/dispatch/signin", stub::signIn);
        server.on("/dispatch/providers", stub::providers);
        server.on("/dispatch/live", stub::live);
        server.on("/dispatch/book", stub::book);
        server.on("/dispatch/join", stub::join);
        server.on("/dispatch/offer", stub::offer);
        server.on("/dispatch/offer/read", stub::offerRead);
        server.on("/dispatch/job", stub::job);
        server.on("/dispatch/jobs", stub::jobs);
        server.on("/dispatch/vouchers", stub::vouchers);
        server.on("/dispatch/driver/avatar", stub::driverAvatar);
        server.on("/avatar/", stub::avatarImage);
        server.on("/dispatch/cardkey", stub::cardKey);
        server.on("/dispatch/cards", stub::cards);
        server.on("/dispatch/rating", stub::rating);
        server.on("/dispatch/driver", stub::driver);
        server.on("/dispatch/receipt", stub::receipt);
    }

    private static void sendError(StubServer.Request request, int status, int code) throws IOException {
        ObjectNode error = StubServer.JSON.createObjectNode();
        error.put("error", code);
        request.sendJson(status, error);
    }

    private static ObjectNode answer(String name, long value) {
        ObjectNode answer = StubServer.JSON.createObjectNode();
        answer.put(name, value);
        return answer;
    }

    private JsonNode provider(int dispatchId, JsonNode pidx) {
        for (JsonNode provider : providers) {
            if (provider.get("dispatch_id").asInt() == dispatchId && (pidx.isMissingNode() || provider.get("idx").asInt() == pidx.asInt())) {
                return provider;
            }
        }
        return null;
    }

    private JsonNode vehicle(int companyId, int vehicleId) {
        for (JsonNode vehicle : vehicles) {
            if (vehicle.get("company_id").asInt() == companyId && vehicle.get("vehicle_id").asInt() == vehicleId) {
                return vehicle;
            }
        }
        return null;
    }

    /** 0 when the job can be booked: a pick-up, a company that serves it, the flights it requires, accounts it bills. */
    int checkBooking(JsonNode job) {
        JsonNode route = job.path("route");
        if ((route.path("from").path("lat").asDouble() == 0 && route.path("from").path("lon").asDouble() == 0) || route.path("from_text").asText().isEmpty()) {
            return ERROR_NO_PICKUP;
        }
        JsonNode tags = job.path("extra").path("tags");
        JsonNode provider = provider(job.path("company_id").asInt(), tags.path("pidx"));
        if (provider == null) {
            return ERROR_COMPANY;
        }
        for (JsonNode req : provider.path("reqs")) {
            if ("field".equals(req.path("type").asText()) && "flight".equals(req.path("field").asText()) && !req.path("optional").asBoolean()
                    && tags.path("nodes").path(req.path("node").asText()).path("flight").asText().isEmpty()) {
                return ERROR_FLIGHT_MISSING | ("from".equals(req.path("node").asText()) ? 1 : 2);
            }
        }
        for (JsonNode client : tags.path("clients")) {
            for (JsonNode instruction : client.path("pay_info").path("instructions")) {
                if (instruction.path("type").asInt() == 10 && !billable(client.path("client_id").asLong(), instruction.path("data").path("acid").asInt(), job.path("company_id").asInt())) {
                    return ERROR_ACCOUNT;
                }
            }
        }
        return 0;
    }

    private boolean billable(long clientId, int accountId, int companyId) {
        for (JsonNode user : users) {
            if (user.path("profile").path("id").asLong() == clientId) {
                for (JsonNode account : user.path("accounts")) {
                    if (account.path("id").asInt() == accountId && account.path("company_id").asInt() == companyId && account.path("active").asBoolean()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Stores the job under the id with its status flags, state and vehicle. */
    private long store(long id, ObjectNode job, int status, int state, int vehicleId) {
        job.put("id", id);
        ObjectNode jobState = job.putObject("state");
        jobState.put("status", status);
        jobState.put("state", state);
        jobState.put("vehicle", vehicleId);
        jobs.put(id, job);
        return id;
    }

    /**
     * {"job", "share", "card", "notify"}: the job is checked and stored; a shared one (its own share block or the share
     * terms sent) is open to join, and the terms sent are kept beside it as "share_terms".
     */
    void book(StubServer.Request request) throws IOException {
        JsonNode body = request.json();
        ObjectNode job = (ObjectNode) body.get("job");
        int error = checkBooking(job);
        if (error != 0) {
            sendError(request, 400, error);
            return;
        }
        boolean shared = body.path("share").path("shared").asBoolean() || job.path("share").path("shared").asBoolean();
        if (body.path("share").isObject()) {
            job.put("share_terms", body.get("share"));
        }
        request.sendJson(200, answer("id", store(jobCounter.incrementAndGet(), job, STATUS_OPEN | (shared ? STATUS_SHARED : 0), 0, 0)));
    }

    /**
     * {"job_id", "job", "card", "notify"}: joins the shared job while it has room for one more companion (its max
     * companions); the joined ride waits for verification when the shared job asks companions to be verified.
     */
    void join(StubServer.Request request) throws IOException {
        JsonNode body = request.json();
        ObjectNode shared = jobs.get(body.path("job_id").asLong());
        if (shared == null || (shared.path("state").path("status").asInt() & STATUS_SHARED) == 0) {
            sendError(request, 404, ERROR_JOB_NOT_SHARED);
            return;
        }
        JsonNode terms = shared.has("share_terms") ? shared.get("share_terms") : shared.path("share");
        ArrayNode companions = shared.has("companions") ? (ArrayNode) shared.get("companions") : shared.putArray("companions");
        if (companions.size() >= terms.path("max_companions").asInt()) {
            sendError(request, 409, ERROR_SHARED_JOB_FULL);
            return;
        }
        ObjectNode job = (ObjectNode) body.get("job");
        job.put("link", shared.get("id").asLong());
        int verify = terms.path("verify_companions").asBoolean() ? STATUS_PENDING_VERIFY : 0;
        long id = store(jobCounter.incrementAndGet(), job, STATUS_OPEN | STATUS_SHARED | verify, 0, 0);
        companions.add(id);
        ObjectNode answer = StubServer.JSON.createObjectNode();
        ObjectNode ticket = answer.putObject("ticket");
        ticket.put("id", id);
        ticket.put("pending_verification", verify != 0);
        answer.put("job", shared);
        request.sendJson(200, answer);
    }

    /**
     * {"company_id", "vehicle_id", "offertype", "job"}: offers the job to the vehicle. Its driver answers by the vehicle's
     * "state": an "away" driver doesn't answer, a "busy" one answers with a text, a "free" one takes the job when the
     * vehicle seats its passengers (the job is then stored, on the vehicle's way) and says how many it seats otherwise.
     */
    void offer(StubServer.Request request) throws IOException {
        JsonNode body = request.json();
        int companyId = body.path("company_id").asInt(), vehicleId = body.path("vehicle_id").asInt();
        JsonNode vehicle = vehicle(companyId, vehicleId);
        if (vehicle == null) {
            sendError(request, 404, ERROR_NO_VEHICLE);
            return;
        }
        ObjectNode job = (ObjectNode) body.get("job");
        job.put("company_id", companyId);
        long id = jobCounter.incrementAndGet();
        ObjectNode answer = StubServer.JSON.createObjectNode();
        answer.put("job_id", id);
        String state = vehicle.path("state").asText();
        int seats = vehicle.path("tags").path("capacity").asInt();
        int passengers = job.path("extra").path("tags").path("passengers").asInt(1);
        if ("busy".equals(state)) {
            answer.put("status", ANSWER_TEXT);
            answer.put("text", vehicle.get("callsign").asText() + " is on another job");
        } else if (!"free".equals(state)) {
            answer.put("status", ANSWER_NONE);
        } else if (passengers > seats) {
            answer.put("status", ANSWER_OTHER);
            answer.put("text", vehicle.get("callsign").asText() + " seats " + seats);
        } else {
            answer.put("status", ANSWER_ACCEPTED);
            store(id, job, STATUS_OPEN, STATE_CALLOUT, vehicleId);
        }
        offers.put(companyId + "/" + vehicleId, answer);
        request.sendJson(200, answer("id", id));
    }

    /** company_id, vehicle_id: the answer to the job last offered to the vehicle. */
    void offerRead(StubServer.Request request) throws IOException {
        ObjectNode answer = offers.get(intParam(request, "company_id") + "/" + intParam(request, "vehicle_id"));
        if (answer == null) {
            sendError(request, 404, ERROR_NO_OFFER);
        } else {
            request.sendJson(200, answer);
        }
    }

    /** id: the job as it stands; the next read finds it moved on by one state (advance). */
    void job(StubServer.Request request) throws IOException {
        ObjectNode job = jobs.get(Long.parseLong(request.param("id")));
        if (job == null) {
            sendError(request, 404, ERROR_NO_JOB);
        } else {
            synchronized (job) {
                request.sendJson(200, job);
                advance(job);
            }
        }
    }

    /** client_id: the client's jobs, and a ride back offered for each delivered one, with the same company and provider. */
    void jobs(StubServer.Request request) throws IOException {
        long clientId = Long.parseLong(request.param("client_id"));
        ObjectNode answer = StubServer.JSON.createObjectNode();
        ArrayNode list = answer.putArray("jobs");
        ObjectNode ridebacks = answer.putObject("ridebacks");
        for (ObjectNode job : jobs.values()) {
            JsonNode tags = job.path("extra").path("tags");
            if (tags.path("clients").path(0).path("client_id").asLong() == clientId) {
                list.add(job);
                if (job.path("state").path("state").asInt() == STATE_DELIVERED) {
                    ObjectNode rideback = ridebacks.putObject("rb" + job.get("id").asLong());
                    rideback.put("company_id", job.path("company_id").asInt());
                    rideback.put("provider_idx", tags.path("pidx").asInt());
                    rideback.put("provider_name", tags.path("pname").asText());
                }
            }
        }
        request.sendJson(200, answer);
    }

    /** client_id, company_id: the client's vouchers that one of the company's providers takes. */
    void vouchers(StubServer.Request request) throws IOException {
        long clientId = Long.parseLong(request.param("client_id"));
        int companyId = intParam(request, "company_id");
        ObjectNode answer = StubServer.JSON.createObjectNode();
        ArrayNode list = answer.putArray("vouchers");
        for (JsonNode voucher : vouchers) {
            boolean taken = false;
            for (JsonNode provider : providers) {
                taken |= provider.get("dispatch_id").asInt() == companyId && voucher.path("meta").path("providers").has(provider.get("id").asText());
            }
            if (voucher.get("client_id").asLong() == clientId && taken) {
                ObjectNode entry = list.addObject();
                entry.put("id", voucher.get("id").asLong());
                entry.put("meta", voucher.get("meta"));
            }
        }
        request.sendJson(200, answer);
    }

    /** The name of a driver's picture: a hash of the driver's uid. */
    static String avatarHash(int uid) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(("driver-" + uid).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** uid: the hash naming the picture of the vehicle's driver, for vehicles with a driver. */
    void driverAvatar(StubServer.Request request) throws IOException {
        int uid = intParam(request, "uid");
        for (JsonNode vehicle : vehicles) {
            if (vehicle.get("uid").asInt() == uid && vehicle.has("driver")) {
                ObjectNode answer = StubServer.JSON.createObjectNode();
                answer.put("hash", avatarHash(uid));
                request.sendJson(200, answer);
                return;
            }
        }
        sendError(request, 404, ERROR_NO_VEHICLE);
    }

    /** /avatar/HASH: a driver's picture, a small square in a colour of its own (taken from the hash). */
    void avatarImage(StubServer.Request request) throws IOException {
        String hash = request.path.substring("/avatar/".length());
        for (JsonNode vehicle : vehicles) {
            if (vehicle.has("driver") && avatarHash(vehicle.get("uid").asInt()).equals(hash)) {
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
                int rgb = Integer.parseInt(hash.substring(0, 6), 16);
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 16; y++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", png);
                request.send(200, "image/png", png.toByteArray());
                return;
            }
        }
        request.send(404, "text/plain", "no such picture");
    }

    /** {"username", "password"}: the session, profile and accounts, or 401 with the error code. */
    void signIn(StubServer.Request request) throws IOException {
        JsonNode body = request.json();
        for (JsonNode user : users) {
            if (user.get("username").asText().equals(body.path("username").asText())
                    && user.get("password").asText().equals(body.path("password").asText())) {
                ObjectNode answer = StubServer.JSON.createObjectNode();
                answer.put("session", "s" + sessionCounter.incrementAndGet() + "-" + user.get("username").asText());
                answer.put("profile", user.get("profile"));
                answer.put("accounts", user.get("accounts"));
                request.sendJson(200, answer);
                return;
            }
        }
        sendError(request, 401, ERROR_BAD_CREDENTIALS);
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
                entry.remove("card_key");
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

    /** The company's provider when its card processor is the one given. */
    private JsonNode cardProvider(int companyId, int processor) {
        JsonNode provider = provider(companyId, MissingNode.getInstance());
        return provider != null && provider.path("card_processor").asInt() == processor ? provider : null;
    }

    /** company_id, processor: {"key"} that the company's gateway is set up with (Eway: the public key of EwayKeys). */
    void cardKey(StubServer.Request request) throws Exception {
        int processor = intParam(request, "processor");
        JsonNode provider = cardProvider(intParam(request, "company_id"), processor);
        if (provider == null) {
            sendError(request, 404, ERROR_WRONG_PROCESSOR);
            return;
        }
        ObjectNode answer = StubServer.JSON.createObjectNode();
        answer.put("key", processor == 2 ? EwayKeys.publicKey() : provider.get("card_key").asText());
        request.sendJson(200, answer);
    }

    /**
     * GET client_id: {"cards"} of the user. POST of a gateway's card profile (userid, processor, company_id, token):
     * the card is checked with its gateway (a Paymill or Norvaria token the stand-in issued; Eway's number and CVC
     * decrypted, and its MM/YY expiry) and stored for the user and company, replacing the one before; the answer is
     * {"card"}.
     */
    void cards(StubServer.Request request) throws Exception {
        if (!"POST".equals(request.method)) {
            ObjectNode answer = StubServer.JSON.createObjectNode();
            answer.putArray("cards").addAll(cards.getOrDefault(intParam(request, "client_id"), new ConcurrentHashMap<>()).values());
            request.sendJson(200, answer);
            return;
        }
        JsonNode profile = request.json();
        int userId = profile.path("userid").asInt(), companyId = profile.path("company_id").asInt();
        int processor = profile.path("processor").asInt();
        JsonNode token = profile.path("token");
        boolean known = false;
        for (JsonNode user : users) {
            known |= user.path("profile").path("id").asInt() == userId;
        }
        if (!known) {
            sendError(request, 403, ERROR_UNKNOWN_USER);
            return;
        }
        if (cardProvider(companyId, processor) == null) {
            sendError(request, 400, ERROR_WRONG_PROCESSOR);
            return;
        }
        String last4;
        try {
            if (processor == 2) {
                String number = EwayKeys.decrypt(token.path("cardnumber").asText());
                if (!number.matches("\\d{12,19}") || !EwayKeys.decrypt(token.path("cvv").asText()).matches("\\d{3,4}")
                        || !token.path("expirationdate").asText().matches("(0[1-9]|1[0-2])/\\d\\d")) {
                    throw new IllegalArgumentException("not a card");
                }
                last4 = number.substring(number.length() - 4);
            } else {
                Map<String, Object> card = (Map<String, Object>) (processor == 1 ? PaymillStub.TOKENS : NorvariaStub.TOKENS)
                        .get(token.asText()).get("card");
                last4 = (String) card.get("last4");
            }
        } catch (Exception e) {
            sendError(request, 400, ERROR_BAD_CARD);
            return;
        }
        ObjectNode card = StubServer.JSON.createObjectNode();
        card.put("id", "card_" + cardCounter.incrementAndGet());
        card.put("company_id", companyId);
        card.put("processor", processor);
        card.put("last4", last4);
        cards.computeIfAbsent(userId, id -> new ConcurrentHashMap<>()).put(companyId, card);
        ObjectNode answer = StubServer.JSON.createObjectNode();
        answer.put("card", card);
        request.sendJson(200, answer);
    }

    private static int intParam(StubServer.Request request, String name) {
        String value = request.param(name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /** Great-circle distance in km from the point to a {"lat", "lon"} node. */
    static double km(double lat, double lon, JsonNode to) {
        return GeoStub.distance(lat, lon, to.get("lat").asDouble(), to.get("lon").asDouble()) / 1000;
    }

    /**
     * Moves the job on by one state, as a dispatch would between two reads: a booked job gets the vehicle it was offered
     * to, or else its company's vehicle nearest the pickup (its uid is the job's driver), then arrives, takes the client
     * on board and delivers, which closes the job. Each move sets its state time; a closed job, one that waits for
     * verification, or one that no vehicle can take stays.
     */
    void advance(ObjectNode job) {
        ObjectNode state = job.has("state") ? (ObjectNode) job.get("state") : job.putObject("state");
        int stage = state.path("state").asInt(STATE_INACTIVE), status = state.path("status").asInt(STATUS_OPEN);
        if (stage >= STATE_DELIVERED || (status & STATUS_OPEN) == 0 || (status & STATUS_PENDING_VERIFY) != 0) {
            return;
        }
        ObjectNode account = job.has("account") ? (ObjectNode) job.get("account") : job.putObject("account");
        if (account.path("driver").asLong() == 0) {
            JsonNode vehicle = vehicleFor(job, state.path("vehicle").asInt());
            if (vehicle == null) {
                return;
            }
            state.put("vehicle", vehicle.get("vehicle_id").asInt());
            account.put("driver", vehicle.get("uid").asLong());
        }
        stage++;
        state.put("state", stage);
        ObjectNode times = job.has("stimes") ? (ObjectNode) job.get("stimes") : job.putObject("stimes");
        for (String name : STATE_TIMES) {
            if (!times.has(name)) {
                times.put(name, 0);
            }
        }
        long now = System.currentTimeMillis() / 1000;
        times.put(STATE_TIMES[stage - 1], now);
        if (stage == STATE_DELIVERED) {
            times.put("clo", now);
            state.put("status", status & ~STATUS_OPEN);
        }
    }

    /** The company's vehicle of that id, or (id 0) its vehicle nearest the job's pickup; null when there is none. */
    private JsonNode vehicleFor(JsonNode job, int vehicleId) {
        JsonNode best = null;
        JsonNode from = job.path("route").path("from");
        for (JsonNode vehicle : vehicles) {
            if (vehicle.get("company_id").asInt() != job.path("company_id").asInt()) {
                continue;
            }
            if (vehicleId != 0) {
                if (vehicle.get("vehicle_id").asInt() == vehicleId) {
                    return vehicle;
                }
            } else if (best == null || (from.has("lat") && km(from.get("lat").asDouble(), from.get("lon").asDouble(), vehicle.get("coords"))
                    < km(from.get("lat").asDouble(), from.get("lon").asDouble(), best.get("coords")))) {
                best = vehicle;
            }
        }
        return best;
    }

    /** The job of that id, or null after answering that there is no such job. */
    private ObjectNode job(StubServer.Request request, String id) throws IOException {
        ObjectNode job = id == null || id.isEmpty() ? null : jobs.get(Long.parseLong(id));
        if (job == null) {
            sendError(request, 404, ERROR_NO_JOB);
        }
        return job;
    }

    /**
     * POST {"job_id", "rating" (0 to 100), "comment"} keeps the job's rating and answers the job id; GET with job_id
     * gives the rating kept, rating 0 while the job isn't rated.
     */
    void rating(StubServer.Request request) throws IOException {
        boolean set = "POST".equals(request.method);
        JsonNode body = set ? request.json() : null;
        ObjectNode job = job(request, set ? body.path("job_id").asText() : request.param("job_id"));
        if (job == null) {
            return;
        }
        long jobId = job.get("id").asLong();
        if (!set) {
            ObjectNode rating = ratings.get(jobId);
            if (rating == null) {
                rating = StubServer.JSON.createObjectNode();
                rating.put("rating", 0);
                rating.put("comment", "");
            }
            request.sendJson(200, rating);
            return;
        }
        int value = body.path("rating").asInt(-1);
        if (value < 0 || value > 100) {
            sendError(request, 400, ERROR_BAD_RATING);
            return;
        }
        ObjectNode rating = StubServer.JSON.createObjectNode();
        rating.put("rating", value);
        rating.put("comment", body.path("comment").asText());
        ratings.put(jobId, rating);
        ObjectNode answer = StubServer.JSON.createObjectNode();
        answer.put("job_id", jobId);
        request.sendJson(200, answer);
    }

    /** job_id: the driver of the job (the uid and driver names of the vehicle that took it). */
    void driver(StubServer.Request request) throws IOException {
        ObjectNode job = job(request, request.param("job_id"));
        if (job == null) {
            return;
        }
        long uid = job.path("account").path("driver").asLong();
        for (JsonNode vehicle : vehicles) {
            if (uid != 0 && vehicle.get("uid").asLong() == uid) {
                ObjectNode answer = StubServer.JSON.createObjectNode();
                answer.put("id", uid);
                answer.put("first_name", vehicle.path("driver").path("first_name").asText());
                answer.put("last_name", vehicle.path("driver").path("last_name").asText());
                request.sendJson(200, answer);
                return;
            }
        }
        sendError(request, 404, ERROR_NO_DRIVER);
    }

    /**
     * job_id, order_id: the fare receipt of a delivered job, by its company's tariff (tariffs.json, amounts in thousandths):
     * the start fee and the distance from pickup to destination at the rate per km, each with the VAT it includes.
     */
    void receipt(StubServer.Request request) throws IOException {
        ObjectNode job = job(request, request.param("job_id"));
        if (job == null) {
            return;
        }
        if (job.path("state").path("state").asInt() != STATE_DELIVERED) {
            sendError(request, 409, ERROR_NOT_DELIVERED);
            return;
        }
        JsonNode tariff = tariffs.get(job.path("company_id").asText());
        JsonNode route = job.path("route");
        double km = route.path("dist").asDouble() > 0 ? route.path("dist").asDouble() / 1000
                : km(route.path("from").path("lat").asDouble(), route.path("from").path("lon").asDouble(), route.path("to"));
        ObjectNode answer = StubServer.JSON.createObjectNode();
        answer.put("order_id", Long.parseLong(request.params.getOrDefault("order_id", "0")));
        answer.put("job_id", job.get("id").asLong());
        answer.put("ts", job.path("stimes").path("drp").asLong());
        ObjectNode fare = answer.putObject("fare");
        fare.put("currency", tariff.get("currency").asText());
        ArrayNode comps = fare.putArray("comps");
        int vatRate = tariff.get("vat_rate").asInt();
        component(comps, "start", "Start", tariff.get("start").asLong(), vatRate);
        component(comps, "distance", String.format(Locale.US, "Distance %.1f km", km),
                Math.round(km * tariff.get("per_km").asLong() / 10) * 10, vatRate);
        request.sendJson(200, answer);
    }

    private static void component(ArrayNode comps, String id, String name, long total, int vatRate) {
        ObjectNode comp = comps.addObject();
        long vat = Math.round(total * vatRate / (100.0 + vatRate));
        comp.put("id", id);
        comp.putObject("desc").put("name", name);
        comp.put("tot", total);
        comp.put("sub", total - vat);
        comp.put("vat", vat);
        comp.put("vat_rate", vatRate);
    }
}
