package com.mobile.connect.provider;

import com.mobile.connect.payment.PWPaymentScheme;

/**
 * Token types
 */
public enum TokenType {
    /**
     * A token for a credit card
     */
    PWCreditToken("cc", PWPaymentScheme.CREDIT_CARD),
    /**
     * A token for a direct debit
     */
    PWDirectDebitToken("dd", PWPaymentScheme.DIRECT_DEBIT_INTERNATIONAL),
    /**
     * A token for a debit card
     */
    PWDebitCardToken("dc", PWPaymentScheme.DEBIT_CARD);

    private String tokenPrefix;
    private final PWPaymentScheme paymentScheme;

    /**
     * Constructor
     *
     * @param prefix
     *            the prefix put in front of tokens of this type
     * @param scheme
     *            the payment scheme of this token type
     */
    TokenType(String prefix, PWPaymentScheme scheme) {
        tokenPrefix = prefix;
        paymentScheme = scheme;
    }

    public final PWPaymentScheme getPaymentScheme() {
        return paymentScheme;
    }

    /**
     * National and international direct debit both map to PWDirectDebitToken. A national scheme
     * therefore comes back as DIRECT_DEBIT_INTERNATIONAL through paymentSchemeForToken. Any other
     * scheme yields null, and a null scheme throws NullPointerException at the switch.
     */
    public static TokenType valueOf(PWPaymentScheme paymentScheme) {
        TokenType paymentType;

        switch (paymentScheme) {
            case CREDIT_CARD:
                paymentType = PWCreditToken;
                break;
            case DIRECT_DEBIT_NATIONAL:
            case DIRECT_DEBIT_INTERNATIONAL:
                paymentType = PWDirectDebitToken;
                break;
            case DEBIT_CARD:
                paymentType = PWDebitCardToken;
                break;
            default:
                paymentType = null;
        }

        return paymentType;
    }

    /**
     * Add the required prefix to tokens
     *
     * @param token
     *            the raw token
     * @param paymentScheme
     *            the payment scheme of the token
     * @return the tagged token
     */
    public static String addPrefix(String token, PWPaymentScheme paymentScheme) {
        // Produces "prefix.token", e.g. "cc.abc123". A scheme without a token type makes valueOf
        // return null and throws NullPointerException here.
        return valueOf(paymentScheme).tokenPrefix + "." + token;
    }

    /**
     * @param taggedToken
     *            a token with its prefix
     * @return the token type
     */
    public static TokenType tokenTypeForToken(String taggedToken) {
        // Tokens shorter than two characters throw StringIndexOutOfBoundsException. The separating
        // dot is not checked, and unknown prefixes give null.
        String prefix = taggedToken.substring(0, 2);

        TokenType tokenType = null;
        if (prefix.equals("cc")) {
            tokenType = PWCreditToken;
        } else if (prefix.equals("dd")) {
            tokenType = PWDirectDebitToken;
        } else if (prefix.equals("dc")) {
            tokenType = PWDebitCardToken;
        }

        return tokenType;
    }

    /**
     * @param taggedToken
     *            a token with its prefix
     * @return the payment scheme
     */
    public static PWPaymentScheme paymentSchemeForToken(String taggedToken) {
        PWPaymentScheme paymentScheme = null;
        TokenType tokenType = tokenTypeForToken(taggedToken);

        if (tokenType != null) {
            paymentScheme = tokenType.paymentScheme;
        }

        return paymentScheme;
    }

    /**
     * Get the token without the prefix
     *
     * @param taggedToken
     *            a token with its prefix
     * @return the raw token
     */
    public static String rawToken(String taggedToken) {
        // Drops three characters, the two-letter prefix and the dot, e.g. "dd.xyz" becomes "xyz".
        // The prefix is not verified first.
        return taggedToken.substring(3);
    }
}
