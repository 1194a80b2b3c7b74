package com.cyridor.common.data.job.extra;

import com.cyridor.common.data.payment.instruction.PaymentInstruction;

import java.util.ArrayList;

/**
 * A client's payment instructions, in the order they are to be applied.
 */
public class ClientPaymentInfo {
    public ArrayList<PaymentInstruction> instructions = new ArrayList<PaymentInstruction>();
}
