/*
 * Builds the card profile with each TokenDataBuilder method from one client with id 501 and
 * country PA. Where key order and escaping matter, it compares the exact JSON text.
 */
package com.cyridor.app.payment.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cyridor.devicetracker.datatypes.BaseClient;

import org.json.JSONObject;
import org.junit.Test;

/** The four forms of the card profile that goes to the backend. */
public class TokenDataBuilderTest {
    @Test
    public void fourFormsOfTheProfile() throws Exception {
        BaseClient client = new BaseClient();
        client.mId = 501;
        client.mCountry = "PA";

        // The token form holds the client id as userid, then token, processor and company_id in
        // that order; the overload without a company leaves out company_id.
        JSONObject token = TokenDataBuilder.buildFromToken(client, "tok_1", 7, 102);
        assertEquals("{\"userid\":501,\"token\":\"tok_1\",\"processor\":7,\"company_id\":102}", token.toString());
        assertFalse(TokenDataBuilder.buildFromToken(client, "tok_1", 7).has("company_id"));

        JSONObject form = TokenDataBuilder.buildFromForm(client, 103, "Ana Rios", "eCrypted:n", "07/31", "eCrypted:c", "Visa", 2);
        assertEquals(103, form.getInt("company_id"));
        assertEquals("Visa", form.getString("brand"));
        // The form keeps company id and brand at the top and nests the card data, with the
        // client's country first, under token; the expiry slash is written as \/ in the text.
        assertEquals("{\"country\":\"PA\",\"cardnumber\":\"eCrypted:n\",\"expirationdate\":\"07\\/31\",\"cvv\":\"eCrypted:c\","
                + "\"cardholder\":\"Ana Rios\"}", form.getJSONObject("token").toString());

        // The company id stays text; id cards are JSON array text, and none leave "meta" empty.
        JSONObject payu = TokenDataBuilder.buildFromPayuLatam(client, "104", "t-9", "411111******1111", "2031/07", "VISA", "[\"CC 123\"]", 5);
        assertEquals("104", payu.get("company_id"));
        // Unlike the form, the PayU token object holds the masked number, the expiry and the
        // gateway token, with no country.
        assertEquals("{\"cardnumber\":\"411111******1111\",\"expirationdate\":\"2031\\/07\",\"token\":\"t-9\"}", payu.getJSONObject("token").toString());
        assertEquals("CC 123", payu.getJSONObject("meta").getJSONArray("id_cards").getString(0));
        assertEquals(0, TokenDataBuilder.buildFromPayuLatam(client, "104", "t-9", "x", "y", "VISA", null, 5).getJSONObject("meta").length());
    }
}
