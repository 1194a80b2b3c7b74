/*
 * Ties a fare and its payment report to an order, a job and ts.
 */
package com.cyridor.common.data.job.fare;

import com.cyridor.common.data.payment.PaymentReport;

public class FareReceipt {
    public long order_id;
    public long job_id;
    public long ts;
    public Fare fare;
    public PaymentReport payment;
}
