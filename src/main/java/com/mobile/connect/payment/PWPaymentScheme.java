package com.mobile.connect.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The ways a payment can be made. The blank schemes carry no account data; a capture takes it from its
 * preauthorization.
 */
public enum PWPaymentScheme implements Parcelable {
    CREDIT_CARD, DEBIT_CARD, DIRECT_DEBIT_NATIONAL, DIRECT_DEBIT_INTERNATIONAL, TOKEN,
    BLANK_CREDIT_CARD, BLANK_DEBIT_CARD, BLANK_DIRECT_DEBIT_NATIONAL, BLANK_DIRECT_DEBIT_INTERNATIONAL;

    /**
     * Parcels carry only the ordinal, like the other enums of this package.
     */
    public static final Parcelable.Creator<PWPaymentScheme> CREATOR = new Parcelable.Creator<PWPaymentScheme>() {
        public PWPaymentScheme createFromParcel(final Parcel in) {
            return PWPaymentScheme.values()[in.readInt()];
        }

        public PWPaymentScheme[] newArray(final int size) {
            return new PWPaymentScheme[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.ordinal());
    }
}
