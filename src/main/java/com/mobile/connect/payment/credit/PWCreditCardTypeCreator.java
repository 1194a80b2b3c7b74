/*
 * Restores a PWCreditCardType from the ordinal written by its writeToParcel, using that ordinal as
 * an index into values().
 */
package com.mobile.connect.payment.credit;

import android.os.Parcel;
import android.os.Parcelable;

final class PWCreditCardTypeCreator implements Parcelable.Creator<PWCreditCardType> {

	@Override
	public final PWCreditCardType createFromParcel(final Parcel source) {
		return PWCreditCardType.values()[source.readInt()];
	}

	@Override
	public final PWCreditCardType[] newArray(final int size) {
		return new PWCreditCardType[size];
	}
}
