/*
 * Exercises the Norvaria token API client against the local server: creating and finding a token,
 * the keys a SPEI payment needs, and the errors for an unknown token and for a missing API key.
 * The API key is static state, so each test that calls the server sets it first. Error here is the
 * same-package class rather than java.lang.Error, and it carries the HTTP statusCode and type.
 */
package com.norvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyridor.stub.StubServerProcess;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Norvaria SDK against the stand-in token API. */
public class NorvariaTest {
  @BeforeClass
  public static void server() throws Exception {
    StubServerProcess.ensureStarted();
  }

  private static JSONObject card() throws Exception {
    // The card fields go under a card key, which is the body passed to Token.create.
    JSONObject card = new JSONObject().put("name", "Ana Ruiz").put("number", "4242424242424242")
        .put("exp_month", "07").put("exp_year", "2031").put("cvc", "123");
    return new JSONObject().put("card", card);
  }

  @Test
  public void createsTokenAndFindsIt() throws Exception {
    Norvaria.setApiKey("key_test_panama");
    Token created = Token.create(card());
    assertNotNull(created.getId());
    // A newly created token is not yet used.
    assertEquals(Boolean.FALSE, created.used);

    Token found = Token.find(created.getId());
    assertEquals(created.getId(), found.getId());
    assertEquals(Boolean.FALSE, found.livemode);
  }

  @Test
  public void speiPaymentNeedsAllKeys() throws Exception {
    SpeiPayment payment = new SpeiPayment(
        new JSONObject().put("clabe", "646180111812345678").put("tracking_code", "T1").put("bank", "STP"));
    assertEquals("646180111812345678", payment.clabe);
    try {
      // tracking_code is missing, so construction throws.
      new SpeiPayment(new JSONObject().put("clabe", "646180111812345678").put("bank", "STP"));
      fail();
    } catch (Error e) {
      assertTrue(e.getMessage().contains("tracking_code"));
      // This error carries no HTTP status code.
      assertEquals(null, e.statusCode);
    }
  }

  @Test
  public void unknownTokenIsNotFound() throws Exception {
    Norvaria.setApiKey("key_test_panama");
    try {
      Token.find("tok_unknown");
      fail();
    } catch (ResourceNotFoundError e) {
      // An unknown id surfaces as the not-found subclass with status 404.
      assertEquals(Integer.valueOf(404), e.statusCode);
    }
  }

  @Test
  public void noApiKeyIsUnauthorized() throws Exception {
    // With no key the server answers 401 with type authentication_error, which is reported as a
    // plain Error rather than as not-found.
    Norvaria.setApiKey(null);
    try {
      Token.create(card());
      fail();
    } catch (Error e) {
      assertFalse(e instanceof ResourceNotFoundError);
      assertEquals(Integer.valueOf(401), e.statusCode);
      assertEquals("authentication_error", e.type);
    }
  }
}
