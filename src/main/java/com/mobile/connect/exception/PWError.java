/*
 * Describes a Mobile Connect error as a code and a message. Code 1 is the shared UNEXPECTED_ERROR,
 * and each factory below builds its own error with a code from 2 to 12. Parcel support writes and
 * reads the two fields in the same order. Only the message has a getter; the code travels only
 * through the parcel.
 */
package com.mobile.connect.exception;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error of Mobile Connect: a code and a message. The parcel holds the code, then the message.
 */
public final class PWError implements Parcelable {

    public static final Parcelable.Creator<PWError> CREATOR = new PWErrorCreator();

    /**
     * A gateway answer that refused the transaction, or one that could not be read.
     */
    public static final PWError UNEXPECTED_ERROR = new PWError(1, "An unexpected error occurred");

    private final int _code;
    private final String _message;

    private PWError(final int code, final String message) {
        this._code = code;
        this._message = message;
    }

    /**
     * Reads in the order writeToParcel writes, the int code first and then the message; changing
     * one order without the other mixes up the fields.
     */
    PWError(final Parcel in) {
        this._code = in.readInt();
        this._message = in.readString();
    }

    /**
     * Each factory returns a new instance and equals is not overridden, so these errors can't be
     * compared by reference the way UNEXPECTED_ERROR can.
     */
    public static PWError _getNotSupportedError() {
        return new PWError(2, "The payment scheme is not supported by this operation");
    }

    public static PWError _getPaymentParamNotProvidedError() {
        return new PWError(3, "The amount must not be negative");
    }

    public static PWError _getPaymentParamsCurrenyError() {
        return new PWError(4, "The currency is not set");
    }

    public static PWError _getPaymentParamsPaymentMethodError() {
        return new PWError(5, "The payment method is not set");
    }

    public static PWError _getPaymentParamAccountHolderError() {
        return new PWError(6, "The account holder is not valid");
    }

    public static PWError _getPaymentParamAccountNumberError() {
        return new PWError(7, "The account number is not valid");
    }

    public static PWError _getPaymentParamBankCodeError() {
        return new PWError(8, "The bank code is not valid");
    }

    public static PWError _getPaymentParamCountryCodeError() {
        return new PWError(9, "The country code is not valid");
    }

    public static PWError _getPaymentParamsInvalidIBANError() {
        return new PWError(10, "The IBAN is not valid");
    }

    public static PWError _getPaymentParamsInvalidBICError() {
        return new PWError(11, "The BIC is not valid");
    }

    public static PWError _getPaymentParamsInvalidMobileIdentifier() {
        return new PWError(12, "The transaction identifier is empty");
    }

    public final String getErrorMessage() {
        return this._message;
    }

    @Override
    public final int describeContents() {
        // The parcel holds no file descriptors, so there are no content flags to report.
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this._code);
        dest.writeString(this._message);
    }
}
