/*
 * Builds a SPEI payment method from JSON by reading its clabe, tracking code and bank as required
 * strings.
 */
package com.norvaria;

import org.json.JSONObject;

public class SpeiPayment extends PaymentMethod {
  public String tracking_code;
  public String bank;
  public String clabe;

  public SpeiPayment(JSONObject object) throws Error {
    super();

    try {
      this.clabe = object.getString("clabe");
      this.tracking_code = object.getString("tracking_code");
      this.bank = object.getString("bank");
    } catch (Exception error) {
      throw new Error(error.toString(), null, null, null, null);
    }
  }
}
