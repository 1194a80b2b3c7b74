package com.cyridor.stub;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for Paymill's token call (https://api.paymill.example/paymill/v2/tokens), a billing service: POST with
 * public_key, mode (test or live), account_holder, number, exp_month, exp_year, cvc, currency and amount checks the
 * key and the card and issues a token id; nothing is charged. The public keys it accepts are listed in
 * data/paymill_keys.txt, and a pk_test_ key works only in test mode. An unknown key answers 401, a card it can't
 * accept 400, each with {"error": {"field", "message"}}. The tokens it issued are kept, for the dispatch stand-in.
 */
public class PaymillStub {
    private static final AtomicInteger ISSUED = new AtomicInteger();
    static final Map<String, Map<String, Object>> TOKENS = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        server.on("/paymill/v2/tokens", PaymillStub::tokens);
    }

    private static void tokens(StubServer.Request request) throws Exception {
        String key = String.valueOf(request.param("public_key"));
        String number = String.valueOf(request.param("number"));
        String month = String.valueOf(request.param("exp_month"));
        String year = String.valueOf(request.param("exp_year"));
        Calendar now = Calendar.getInstance();
        if (!Files.readAllLines(Paths.get(StubServer.DATA, "paymill_keys.txt")).contains(key)
                || key.startsWith("pk_test_") != "test".equals(request.param("mode"))) {
            error(request, 401, "public_key", "unknown public key for this mode");
        } else if (!number.matches("\\d{12,19}") || !PayOnStub.luhn(number)) {
            error(request, 400, "number", "card number is not valid");
        } else if (!month.matches("0?[1-9]|1[0-2]") || !year.matches("\\d{4}")
                || Integer.parseInt(year) * 12 + Integer.parseInt(month) < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            error(request, 400, "expiry", "expiry date is not valid or has passed");
        } else if (!String.valueOf(request.param("cvc")).matches("\\d{3,4}|")) {
            error(request, 400, "cvc", "card verification code is not valid");
        } else if (!String.valueOf(request.param("currency")).matches("[A-Z]{3}") || !String.valueOf(request.param("amount")).matches("\\d+")) {
            error(request, 400, "amount", "amount or currency is not valid");
        } else {
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("last4", number.substring(number.length() - 4));
            card.put("exp_month", month);
            card.put("exp_year", year);
            Map<String, Object> token = new LinkedHashMap<>();
            token.put("id", "tok_" + Long.toHexString(System.currentTimeMillis()) + "_" + ISSUED.incrementAndGet());
            token.put("mode", request.param("mode"));
            token.put("card", card);
            TOKENS.put((String) token.get("id"), token);
            request.sendJson(200, token);
        }
    }

    private static void error(StubServer.Request request, int status, String field, String message) throws Exception {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("field", field);
        error.put("message", message);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", error);
        request.sendJson(status, answer);
    }
}
