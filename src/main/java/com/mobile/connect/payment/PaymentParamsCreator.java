/*
 * Rebuilds PaymentParams from a Parcel for Android by calling its Parcel constructor, and
 * allocates empty arrays of the requested size.
 */
package com.mobile.connect.payment;

import android.os.Parcel;
import android.os.Parcelable;

final class PaymentParamsCreator implements Parcelable.Creator<PaymentParams> {

	@Override
	public final PaymentParams createFromParcel(final Parcel source) {
		return new PaymentParams(source);
	}

	@Override
	public final PaymentParams[] newArray(final int size) {
		return new PaymentParams[size];
	}
}
