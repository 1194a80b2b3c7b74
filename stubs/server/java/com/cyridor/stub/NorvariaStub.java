/*
 * Answers the token endpoints. Every call first reads the key file and checks the bearer key
 * against it. A POST to the exact path then checks the card number and expiry, and stores a token
 * holding the name, last four digits and expiry in the shared TOKENS map. A GET looks up the id
 * after the last slash. Each error shares one JSON shape, carrying a request id from the per-call
 * counter.
 */
package com.cyridor.stub;

import org.codehaus.jackson.JsonNode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the Norvaria token API (https://api.norvaria.example/v1), a billing service: POST /v1/tokens checks
 * and keeps the card's details and issues a token id, GET /v1/tokens/{id} returns a stored token. The API keys it
 * accepts (Authorization: Bearer KEY) are listed in data/norvaria_keys.txt; a missing or unknown key answers 401, an
 * unknown id 404, a card it can't read 400.
 */
public class NorvariaStub {
    static final Map<String, Map<String, Object>> TOKENS = new ConcurrentHashMap<>();
    private static final AtomicInteger REQUESTS = new AtomicInteger();

    static void register(StubServer server) {
        server.on("/v1/tokens", NorvariaStub::tokens);
    }

    private static void tokens(StubServer.Request request) throws Exception {
        String requestId = "req_" + REQUESTS.incrementAndGet();
        String auth = request.exchange.getRequestHeaders().getFirst("Authorization");
        String key = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        if (!Files.readAllLines(Paths.get(StubServer.DATA, "norvaria_keys.txt")).contains(key)) {
            error(request, 401, "authentication_error", "unauthorized", "missing or unknown API key", requestId);
        } else if ("POST".equals(request.method) && request.path.equals("/v1/tokens")) {
            JsonNode card = request.json().path("card");
            String number = card.path("number").asText();
            String month = card.path("exp_month").asText();
            String year = card.path("exp_year").asText();
            if (!number.matches("\\d{12,19}")) {
                error(request, 400, "invalid_request_error", "invalid_number", "card number is not valid", requestId);
            } else if (!month.matches("0?[1-9]|1[0-2]") || !year.matches("\\d{4}")) {
                error(request, 400, "invalid_request_error", "invalid_expiry", "expiry date is not valid", requestId);
            } else {
                Map<String, Object> details = new LinkedHashMap<>();
                details.put("name", card.path("name").asText());
                details.put("last4", number.substring(number.length() - 4));
                details.put("exp_month", month);
                details.put("exp_year", year);
                Map<String, Object> token = new LinkedHashMap<>();
                token.put("id", "tok_" + Long.toHexString(System.nanoTime()) + REQUESTS.get());
                token.put("object", "token");
                token.put("livemode", key.contains("_live_"));
                token.put("used", false);
                token.put("card", details);
                TOKENS.put((String) token.get("id"), token);
                request.sendJson(200, token);
            }
        } else if ("GET".equals(request.method) && TOKENS.containsKey(request.path.substring(request.path.lastIndexOf('/') + 1))) {
            request.sendJson(200, TOKENS.get(request.path.substring(request.path.lastIndexOf('/') + 1)));
        } else {
            error(request, 404, "resource_not_found_error", "not_found", "no such token: " + request.path, requestId);
        }
    }

    private static void error(StubServer.Request request, int status, String type, String code, String message,
            String requestId) throws Exception {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("object", "error");
        answer.put("type", type);
        answer.put("code", code);
        answer.put("message", message);
        answer.put("request_id", requestId);
        request.sendJson(status, answer);
    }
}
