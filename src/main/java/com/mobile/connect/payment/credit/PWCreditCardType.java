/*
 * Lists the supported credit card types, each with a lowercase identifier string, and parcels a
 * type as its ordinal so that PWCreditCardTypeCreator can index values() to restore it.
 */
package com.mobile.connect.payment.credit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Credit cards supported by Mobile Connect
 */
public enum PWCreditCardType implements Parcelable {
	VISA("visa"), MASTERCARD("mastercard"), DINERS("diners"), JCB("jcb"), AMEX("amex");

	public static final Parcelable.Creator<PWCreditCardType> CREATOR = new PWCreditCardTypeCreator();

	private String _identifier;

	private PWCreditCardType(final String identifier) {
		this._identifier = identifier;
	}

	public final String getIdentifier() {
		return this._identifier;
	}

	/**
	 * Matches exactly and with case, so "visa" gives VISA, while "VISA", an unknown string or null
	 * gives null.
	 */
	public static PWCreditCardType getByIdentifier(final String identifier) {
		for (final PWCreditCardType c : PWCreditCardType.values()) {
			if (c.getIdentifier().equals(identifier)) {
				return c;
			}
		}
		return null;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(this.ordinal());
	}
}
