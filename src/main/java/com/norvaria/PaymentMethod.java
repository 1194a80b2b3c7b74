package com.norvaria;

/**
 * The kind of payment a charge is made with; SpeiPayment is one.
 */
public class PaymentMethod {
}
