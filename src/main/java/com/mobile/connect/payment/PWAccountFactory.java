package com.mobile.connect.payment;

/**
 * The account factory a provider hands out.
 */
public interface PWAccountFactory {
}
