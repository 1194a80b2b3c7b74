/*
 * The details of a voucher payment instruction: the voucher's id.
 */
package com.cyridor.common.data.payment.instruction;

public class VoucherPayData {
    public long voucher_id;
}
