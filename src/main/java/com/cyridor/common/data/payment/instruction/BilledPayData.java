/*
 * Holds the account id for a billed payment; Jackson reads and writes it under the JSON key acid.
 */
package com.cyridor.common.data.payment.instruction;

import org.codehaus.jackson.annotate.JsonProperty;

public class BilledPayData {
    @JsonProperty("acid")
    public int account_id;

    public BilledPayData() {
        account_id = 0;
    }
}
