package com.cyridor.common.data.payment.instruction;

import com.cyridor.common.data.payment.PaymentType;

import org.codehaus.jackson.JsonNode;

/**
 * One way a client pays: type is a PaymentType code, data the details as a JSON tree (none for
 * cash).
 */
public class PaymentInstruction {
    public int type = PaymentType.NOT_SPECIFIED;
    public JsonNode data;
}
