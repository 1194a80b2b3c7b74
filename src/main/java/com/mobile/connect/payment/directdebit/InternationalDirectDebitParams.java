package com.mobile.connect.payment.directdebit;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PaymentParams;

import java.math.BigInteger;

/**
 * Payment parameters for using a Direct Debit international payment
 */
public final class InternationalDirectDebitParams implements IInternationalDirectDebitParams {

    private static final String KEY_DD_BANK_COUNTRY = "dd_bank_country";

    private static final String KEY_DD_IBAN = "dd_iban";

    private static final String KEY_DD_BIC = "dd_bic";

    /**
     * "dd_name", "dd_bank_name" and "dd_bank_country" are the same keys the national wrapper uses,
     * so both wrappers over one params object share these entries.
     */
    protected static final String KEY_DD_NAME = "dd_name";

    protected static final String KEY_DD_BANK_NAME = "dd_bank_name";

    private static final String KEY_DD_MANDATE_ID = "dd_mandate_id";

    private static final String KEY_DD_DUE_DATE = "dd_due_date";

    private static final String KEY_DD_DATE_OF_SIGNATURE = "dd_date_of_signature";

    private PWPaymentParams _wrappedAround;

    /**
     *
     * @param paymentParams
     *            {@link PWPaymentParams} of {@link PWPaymentScheme#DIRECT_DEBIT_NATIONAL} or
     *            {@link PWPaymentScheme#DIRECT_DEBIT_INTERNATIONAL}
     * @param accountHolder
     *            name of the account holder
     * @param accountNumber
     *            the international bank account number
     * @param bankCode
     *            the bank code
     * @param countryCode
     *            the country code of the bank
     * @param bankName
     *            the name of the bank
     */
    public static void addDirectDebitParams(PWPaymentParams paymentParams, String accountHolder,
                                            String accountNumber, String bankCode,
                                            String countryCode, String bankName)
            throws PWException {
        PWException.checkNotNull(accountHolder, PWError._getPaymentParamAccountHolderError());
        PWException.checkArgument(accountHolder.length() > 0,
                PWError._getPaymentParamAccountHolderError());

        PWException.checkNotNull(accountNumber, PWError._getPaymentParamAccountNumberError());
        // The pattern is applied before cleaning, so spaces and lowercase letters are rejected
        // here. Hyphens are allowed and stripped afterwards.
        PWException.checkArgument(accountNumber.matches("[0-9A-Z-]+"),
                PWError._getPaymentParamAccountNumberError());
        accountNumber = cleanIban(accountNumber);
        // A value made only of hyphens passes the pattern but is empty after cleaning.
        PWException.checkArgument(accountNumber.length() > 0,
                PWError._getPaymentParamAccountNumberError());
        PWException.checkArgument(validateIBAN(accountNumber),
                PWError._getPaymentParamAccountNumberError());

        PWException.checkNotNull(bankCode, PWError._getPaymentParamBankCodeError());
        // Unlike the account number, an empty bank code is accepted ("*").
        PWException.checkArgument(bankCode.matches("[0-9A-Z-]*"),
                PWError._getPaymentParamBankCodeError());
        bankCode = cleanBic(bankCode);
        // After hyphens are removed, only lengths 0, 8 or 11 are accepted.
        PWException.checkArgument(bankCode.length() == 0 | bankCode.length() == 8 |
                                  bankCode.length() == 11,
                PWError._getPaymentParamBankCodeError());

        // All validation happens before this point. If any check throws, no key is written into
        // paymentParams.
        InternationalDirectDebitParams wrappedParams = wrapAround(paymentParams);
        wrappedParams.setName(accountHolder);
        wrappedParams.setIBAN(accountNumber);
        wrappedParams.setBIC(bankCode);
        wrappedParams.setBankCountryCode(countryCode);
        // A missing bank name is stored as an empty string, never as null.
        if (bankName != null) {
            wrappedParams.setBankName(bankName);
        } else {
            wrappedParams.setBankName("");
        }
    }

    private static String cleanIban(String uncleanString) {
        return uncleanString.replace(" ", "").replace("-", "").toUpperCase();
    }

    private static String cleanBic(String uncleanString) {
        return uncleanString.replace(" ", "").replace("-", "").toUpperCase();
    }

    /**
     * Add all of the initial data needed to create a direct debit payment mandate.
     *
     * @param paymentParams
     *            the payment params to add the direct debit data to
     * @param iban
     *            The international bank account number. Must pass IBAN validation.
     * @param bic - [optional]
     *            The BIC number of the bank account. Must be alphanumeric. If included, it must be empty or
     *            8 or 11 characters long.
     * @param name
     *            The name of the account holder.
     * @param mandateId
     *            A user-defined ID of the mandate.
     * @param dueDate
     *            The date on which the payment is to be paid.
     * @param dateOfSignature
     *            The date on which the account holder signed the direct debit request.
     */
    public static void addDirectDebitParams(PaymentParams paymentParams, String iban, String bic,
                                            String name, String mandateId, String dueDate,
                                            String dateOfSignature) throws PWException {
        // IBAN is mandatory
        PWException.checkNotNull(iban, PWError._getPaymentParamsInvalidIBANError());
        // check valid IBAN and produce cleaned version
        iban = cleanIban(iban);
        // Cleaning runs before validation in this overload, so spaces, hyphens and lowercase input
        // are accepted.
        PWException.checkArgument(validateIBAN(iban), PWError._getPaymentParamsInvalidIBANError());

        // A null BIC skips these checks and is stored as null.
        if (bic != null) {
            // if BIC is present it must be composed of alphanumeric letters and be empty or 8 or 11 characters long
            bic = cleanBic(bic);
            // This test runs after cleanBic, so hyphens have already been removed and lowercase
            // letters raised to uppercase.
            PWException.checkArgument(bic.matches("[0-9A-Z-]*"),
                    PWError._getPaymentParamsInvalidBICError());
            PWException.checkArgument(bic.length() == 0 | bic.length() == 8 | bic.length() == 11,
                    PWError._getPaymentParamsInvalidBICError());
        }

        InternationalDirectDebitParams int_dd_params = wrapAround(paymentParams);
        int_dd_params.setIBAN(iban);
        // The name is not checked in this overload and may be null or empty.
        int_dd_params.setName(name);
        // name / BIC / mandateId / dueDate / dateOfSignature can be null.
        int_dd_params.setBIC(bic);
        int_dd_params.setMandateId(mandateId);
        int_dd_params.setDueDate(dueDate);
        int_dd_params.setDateOfSignature(dateOfSignature);
    }

    /**
     * Returns a 'wrapper' around the {@link PaymentParams} with getters and setters just for direct debit params
     *
     * @param paymentParams
     *            {@link PWPaymentParams} of {@link PWPaymentScheme#DIRECT_DEBIT_INTERNATIONAL}
     * @return A wrapper around the {@link PaymentParams} class
     */
    public static InternationalDirectDebitParams wrapAround(PWPaymentParams paymentParams) {
        // Each call makes a new wrapper. All state stays in paymentParams, so several wrappers
        // over the same params see the same values.
        return new InternationalDirectDebitParams(paymentParams);
    }

    /**
     * Constructor
     *
     * @param paymentParams
     *            {@link PWPaymentParams} of {@link PWPaymentScheme#DIRECT_DEBIT_NATIONAL} or
     *            {@link PWPaymentScheme#DIRECT_DEBIT_INTERNATIONAL}
     */
    private InternationalDirectDebitParams(PWPaymentParams paymentParams) {
        this._wrappedAround = paymentParams;
    }

    /**
     * Mask the value of the IBAN.
     * <p/>
     * Alter the stored value of the IBAN so that only its last four characters are kept.
     */
    @Override
    public final void mask() {
        if (getIBAN() != null) {
            String iban = getIBAN();
            // Keeps the last four characters and overwrites the stored IBAN, so the full value
            // cannot be recovered. Example: "DE89370400440532013000" becomes "3000". Values of
            // four characters or fewer are left unchanged.
            int maskFrom = iban.length() > 4 ? iban.length() - 4 : 0;

            setIBAN(iban.substring(maskFrom));
        }
    }

    /**
     * Get the international bank account number
     *
     * @return the IBAN
     */
    @Override
    public final String getIBAN() {
        // Returns null when the key was never set.
        return _wrappedAround.getParams().get(KEY_DD_IBAN);
    }

    private void setIBAN(String iban) {
        _wrappedAround.getParams().put(KEY_DD_IBAN, iban);
    }

    /**
     * Get the bank code of the account holder's bank
     *
     * @return the bank code
     */
    @Override
    public final String getBIC() {
        return _wrappedAround.getParams().get(KEY_DD_BIC);
    }

    private void setBIC(String bic) {
        _wrappedAround.getParams().put(KEY_DD_BIC, bic);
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

    private void setDateOfSignature(String dateOfSignature) {
        _wrappedAround.getParams().put(KEY_DD_DATE_OF_SIGNATURE, dateOfSignature);
    }

    private void setDueDate(String dueDate) {
        _wrappedAround.getParams().put(KEY_DD_DUE_DATE, dueDate);
    }

    private void setMandateId(String mandateId) {
        _wrappedAround.getParams().put(KEY_DD_MANDATE_ID, mandateId);
    }

    /**
     * @return A user-defined ID of the mandate.
     */
    public final String getMandateID() {
        return _wrappedAround.getParams().get(KEY_DD_MANDATE_ID);
    }

    /**
     * @return The date on which the account holder signed the direct debit request.
     */
    public final String getDateOfSignature() {
        return _wrappedAround.getParams().get(KEY_DD_DATE_OF_SIGNATURE);
    }

    /**
     * @return The date on which the payment is to be paid
     */
    public final String getDueDate() {
        return _wrappedAround.getParams().get(KEY_DD_DUE_DATE);
    }


    /***** IBAN checksum code follows. *****/

    /**
     * Check the validity of an IBAN number.
     *
     * Step 1 Move the four initial characters to the end of the string Step 2 Replace each letter in the string with
     * two digits, thereby expanding the string, where A = 10, B = 11, ..., Z = 35 Step 3 Interpret the string as a
     * decimal integer and compute the remainder of that number on division by 97 If the remainder is 1, the check digit
     * test passed and the IBAN might be valid.
     *
     * @param iban
     *            the IBAN to check
     * @return true if the checksum is valid
     */
    public static boolean validateIBAN(String iban) {
        boolean isValid = false;
        String countryCode;
        String checksum;
        // Strings of four characters or fewer skip the checksum and are reported invalid.
        if (iban.length() > 4) {
            countryCode = iban.substring(0, 2);
            checksum = iban.substring(2, 4);
            // Rotating the first four characters (country code and check digits) to the end is
            // what makes the mod-97 test work. Example: "GB82WEST12345698765432" becomes
            // "WEST12345698765432GB82".
            iban = iban.substring(4) + countryCode + checksum;
            // BigInteger is needed because the expanded digit string can be far longer than the 19
            // digits a long holds.
            StringBuilder ibanNumbers = new StringBuilder();
            for (int i = 0; i < iban.length(); i++) {
                if (iban.charAt(i) >= 'A' && iban.charAt(i) <= 'Z') {
                    // 'A' is 65, so this maps A to 10 through Z to 35. Each letter becomes two
                    // digits, e.g. 'G' (71) becomes 16.
                    ibanNumbers.append(iban.charAt(i) - 'A' + 10);
                } else if (iban.charAt(i) >= '0' && iban.charAt(i) <= '9') {
                    ibanNumbers.append(iban.charAt(i));
                } else {
                    // Any other character makes the IBAN invalid.
                    return false;
                }
            }
            // modulo 97 on the numeric string
            if (new BigInteger(ibanNumbers.toString()).mod(new BigInteger("97")).intValue() == 1) {
                // Remainder 1 only confirms the check digits match. It does not check the
                // country-specific length or format.
                isValid = true;
            }
        }
        return isValid;
    }
}
