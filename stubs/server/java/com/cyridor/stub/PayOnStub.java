package com.cyridor.stub;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.YearMonth;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the PAY.ON payment gateway of com.mobile.connect's AsyncProvider: its frontend (test.ctpe.net,
 * ctpe.net: /frontend/GenerateToken, /frontend/Execute, /frontend/paymentStatus) and its status host
 * (test.payworks.io, api.payworks.io, polled on /frontend/paymentStatus). A billing service, so a plain stand-in that
 * keeps what it issues in memory and answers name=value pairs computed from what it is sent:
 * - every transaction gets a new transaction id and unique id; a registration's id is its token;
 * - the account is the one sent (card number and expiry, account number or IBAN), a registration's (ACCOUNT.REGISTRATION)
 *   or, when none is sent, the reference's (IDENTIFICATION.REFERENCEID);
 * - refused (400.100.100): no application id or secret, a card number failing the Luhn check, an expired card, an IBAN
 *   failing mod 97, an unknown registration; a capture that takes up no approved preauthorization or more than it;
 * - pending (800.400.500): a direct debit other than a registration, until half a second after it was made, when a
 *   status request finds it approved;
 * - else approved (000.100.110). A status request for an unknown id answers 400.300.100.
 */
final class PayOnStub {
    private static final String APPROVED = "000.100.110";
    private static final String PENDING = "800.400.500";
    private static final String REFUSED = "400.100.100";
    private static final String UNKNOWN = "400.300.100";
    private static final long SETTLE_MILLIS = 500;
    private static final Map<String, Payment> PAYMENTS = new ConcurrentHashMap<>();

    private PayOnStub() {
    }

    static void register(StubServer server) {
        server.on("/frontend/GenerateToken", PayOnStub::payment);
        server.on("/frontend/Execute", PayOnStub::payment);
        server.on("/frontend/paymentStatus", PayOnStub::status);
    }

    private static final class Payment {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final String uniqueId = UUID.randomUUID().toString().replace("-", "");
        final long made = System.currentTimeMillis();
        String type, method, number, expiryMonth, expiryYear, code;
        boolean iban;
        double amount;

        void takeAccount(Payment other) {
            type = other.type;
            number = other.number;
            iban = other.iban;
            expiryMonth = other.expiryMonth;
            expiryYear = other.expiryYear;
        }
    }

    private static void payment(StubServer.Request request) throws IOException {
        Payment p = new Payment();
        String[] code = String.valueOf(request.param("PAYMENT.CODE")).split("\\.");
        p.type = code[0];
        p.method = code.length > 1 ? code[1] : "";
        p.amount = Double.parseDouble(request.params.getOrDefault("PRESENTATION.AMOUNT", "0"));
        Payment reference = find(request.param("IDENTIFICATION.REFERENCEID"));
        Payment registration = find(request.param("ACCOUNT.REGISTRATION"));
        if (registration != null && "RG".equals(registration.method)) {
            p.takeAccount(registration);
        } else if (request.param("ACCOUNT.REGISTRATION") == null) {
            p.iban = request.param("ACCOUNT.IBAN") != null;
            p.number = p.iban ? request.param("ACCOUNT.IBAN") : request.param("ACCOUNT.NUMBER");
            p.expiryMonth = request.param("ACCOUNT.EXPIRY_MONTH");
            p.expiryYear = request.param("ACCOUNT.EXPIRY_YEAR");
            if (p.number == null && reference != null) {
                p.takeAccount(reference);
            }
        }
        p.code = decide(request, p, reference);
        PAYMENTS.put(p.id, p);
        answer(request, p);
    }

    private static String decide(StubServer.Request request, Payment p, Payment reference) {
        if (request.param("IDENTIFICATION.APPLICATIONID") == null || request.param("SECURITY.SECRET") == null) {
            return REFUSED;
        }
        if ("CP".equals(p.method)) {
            boolean covered = reference != null && "PA".equals(reference.method) && APPROVED.equals(reference.code)
                    && p.amount <= reference.amount;
            return covered ? APPROVED : REFUSED;
        }
        if (p.number == null || !("DD".equals(p.type) ? !p.iban || mod97(p.number) : luhn(p.number) && current(p))) {
            return REFUSED;
        }
        return "DD".equals(p.type) && !"RG".equals(p.method) ? PENDING : APPROVED;
    }

    private static void status(StubServer.Request request) throws IOException {
        Payment p = find(request.param("IDENTIFICATION.TRANSACTIONID"));
        if (p == null) {
            request.send(200, "text/plain", "PROCESSING.RETURN.CODE=" + UNKNOWN);
            return;
        }
        if (PENDING.equals(p.code) && System.currentTimeMillis() - p.made >= SETTLE_MILLIS) {
            p.code = APPROVED;
        }
        answer(request, p);
    }

    private static Payment find(String id) {
        return id == null ? null : PAYMENTS.get(id);
    }

    private static void answer(StubServer.Request request, Payment p) throws IOException {
        request.send(200, "text/plain", "IDENTIFICATION.TRANSACTIONID=" + URLEncoder.encode(p.id, "UTF-8")
                + "&IDENTIFICATION.UNIQUEID=" + URLEncoder.encode(p.uniqueId, "UTF-8")
                + "&PROCESSING.RETURN.CODE=" + URLEncoder.encode(p.code, "UTF-8"));
    }

    /** The Luhn check digit rule that card numbers follow. */
    static boolean luhn(String number) {
        if (!number.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    private static boolean current(Payment p) {
        try {
            return !YearMonth.of(Integer.parseInt(p.expiryYear), Integer.parseInt(p.expiryMonth)).isBefore(YearMonth.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean mod97(String iban) {
        if (iban.length() <= 4) {
            return false;
        }
        int remainder = 0;
        for (char c : (iban.substring(4) + iban.substring(0, 4)).toCharArray()) {
            int value = Character.getNumericValue(c);
            if (value < 0) {
                return false;
            }
            remainder = ((value > 9 ? remainder * 100 : remainder * 10) + value) % 97;
        }
        return remainder == 1;
    }
}
