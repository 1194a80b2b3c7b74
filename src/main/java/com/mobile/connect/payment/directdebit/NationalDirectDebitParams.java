package com.mobile.connect.payment.directdebit;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.PWPaymentParams;

/**
 * Payment parameters for using a national Direct Debit payment
 */
public final class NationalDirectDebitParams implements INationalDirectDebitParams {

    /**
     * "dd_bank_country", "dd_name" and "dd_bank_name" match the international wrapper's keys, so
     * both wrappers over one params object read and write the same entries.
     */
    private static final String KEY_DD_BANK_ACCOUNT = "dd_account_number";

    private static final String KEY_DD_BANK_IDENTIFIER = "dd_bank_identifier";

    private static final String KEY_DD_BANK_COUNTRY = "dd_bank_country";

    protected static final String KEY_DD_NAME = "dd_name";

    protected static final String KEY_DD_BANK_NAME = "dd_bank_name";

    private PWPaymentParams _wrappedAround;

    public static void addDirectDebitParams(PWPaymentParams paymentParams, String accountHolder, String accountNumber,
                                            String bankCode, String countryCode, String bankName)
            throws PWException {
        // all except bankname are mandatory
        PWException.checkNotNull(accountHolder, PWError._getPaymentParamAccountHolderError());
        PWException.checkArgument(accountHolder.length() > 0,
                PWError._getPaymentParamAccountHolderError());

        PWException.checkNotNull(accountNumber, PWError._getPaymentParamAccountNumberError());
        // Only digits and hyphens are accepted. Letters and spaces are rejected before the hyphens
        // are stripped.
        PWException.checkArgument(accountNumber.matches("[0-9-]+"),
                PWError._getPaymentParamAccountNumberError());
        accountNumber = accountNumber.replace("-", "");
        // A value made only of hyphens passes the pattern but is empty once they are removed.
        PWException.checkArgument(accountNumber.length() > 0,
                PWError._getPaymentParamAccountNumberError());

        PWException.checkNotNull(bankCode, PWError._getPaymentParamBankCodeError());
        // Unlike the international form, the bank code is required and must be non-empty.
        PWException.checkArgument(bankCode.matches("[0-9-]+"),
                PWError._getPaymentParamBankCodeError());
        bankCode = bankCode.replace("-", "");
        PWException.checkArgument(bankCode.length() > 0,
                PWError._getPaymentParamBankCodeError());

        PWException.checkNotNull(countryCode, PWError._getPaymentParamCountryCodeError());
        // Only the length is checked. The two characters themselves are not validated.
        PWException.checkArgument(countryCode.length() == 2,
                PWError._getPaymentParamCountryCodeError());

        // Nothing is written into paymentParams unless every check above has passed.
        NationalDirectDebitParams wrappedParams = wrapAround(paymentParams);
        wrappedParams.setName(accountHolder);
        wrappedParams.setBankIdentifier(bankCode);
        wrappedParams.setBankAccountNumber(accountNumber);
        wrappedParams.setBankCountryCode(countryCode);
        // A null bank name is stored as an empty string.
        if (bankName != null) {
            wrappedParams.setBankName(bankName);
        } else {
            wrappedParams.setBankName("");
        }
    }

    /**
     * Returns a 'wrapper' around the {@link PaymentParams} with getters and setters for just for direct debit params
     *
     * @param paymentParams
     *            {@link PWPaymentParams} of {@link PWPaymentScheme#DIRECT_DEBIT_NATIONAL}
     * @return A wrapper around the {@link PaymentParams} class
     */
    public static NationalDirectDebitParams wrapAround(PWPaymentParams paymentParams) {
        // A new wrapper is made on each call. The values themselves live in paymentParams.
        return new NationalDirectDebitParams(paymentParams);
    }

    /**
     * Constructor
     *
     * @param paymentParams
     *            {@link PWPaymentParams} of {@link PWPaymentScheme#DIRECT_DEBIT_NATIONAL}
     */
    private NationalDirectDebitParams(PWPaymentParams paymentParams) {
        this._wrappedAround = paymentParams;
    }

    /**
     * Mask the value of the bank account number.
     *
     * Alter the stored value of the bank account number so that only its last four characters are kept.
     */
    @Override
    public final void mask() {
        if (getBankAccountNumber() != null) {
            String bankAccountNumber = getBankAccountNumber();
            // Overwrites the stored account number with its last four characters, e.g.
            // "1234567890" becomes "7890". Values of four characters or fewer stay as they are.
            int maskFrom = bankAccountNumber.length() > 4 ? bankAccountNumber.length() - 4 : 0;

            setBankAccountNumber(bankAccountNumber.substring(maskFrom));
        }
    }

    /**
     * Get the bank code of the account holder's bank
     *
     * @return the bank code
     */
    @Override
    public final String getBankIdentifier() {
        return _wrappedAround.getParams().get(KEY_DD_BANK_IDENTIFIER);
    }

    private void setBankIdentifier(String bankIdentifier) {
        _wrappedAround.getParams().put(KEY_DD_BANK_IDENTIFIER, bankIdentifier);
    }

    /**
     * Get the bank account number of the account holder
     *
     * @return the bank account number
     */
    @Override
    public final String getBankAccountNumber() {
        return _wrappedAround.getParams().get(KEY_DD_BANK_ACCOUNT);
    }

    private void setBankAccountNumber(String bankAccountNumber) {
        _wrappedAround.getParams().put(KEY_DD_BANK_ACCOUNT, bankAccountNumber);
    }

    /**
     * Get the country code of the account holder's bank
     *
     * @return the country code
     */
    @Override
    public final String getBankCountryCode() {
        return _wrappedAround.getParams().get(KEY_DD_BANK_COUNTRY);
    }

    private void setBankCountryCode(String bankCountryCode) {
        _wrappedAround.getParams().put(KEY_DD_BANK_COUNTRY, bankCountryCode);
    }

    /**
     * Get the name of the account holder
     *
     * @return the account holder's name
     */
    @Override
    public final String getName() {
        return _wrappedAround.getParams().get(KEY_DD_NAME);
    }

    private void setName(String name) {
        _wrappedAround.getParams().put(KEY_DD_NAME, name);
    }

    /**
     * Get the name of the account holder's bank
     *
     * @return the bank name
     */
    @Override
    public final String getBankName() {
        return _wrappedAround.getParams().get(KEY_DD_BANK_NAME);
    }

    private void setBankName(String bankName) {
        _wrappedAround.getParams().put(KEY_DD_BANK_NAME, bankName);
    }
}
