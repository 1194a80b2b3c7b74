package com.mobile.connect.payment;

/**
 * The account factory of the asynchronous provider.
 */
public final class AccountFactory implements PWAccountFactory {
}
