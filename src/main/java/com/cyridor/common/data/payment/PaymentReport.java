package com.cyridor.common.data.payment;

import java.util.ArrayList;

/**
 * The payments made for a job, one entry each.
 */
public class PaymentReport {
    public ArrayList<PaymentEntry> entries = new ArrayList<PaymentEntry>();
}
