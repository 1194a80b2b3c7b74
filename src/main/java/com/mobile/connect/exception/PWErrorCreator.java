/*
 * Rebuilds PWError objects from a Parcel for Android's Parcelable mechanism, leaving all field
 * reading to PWError's parcel constructor.
 */
package com.mobile.connect.exception;

import android.os.Parcel;
import android.os.Parcelable;

final class PWErrorCreator implements Parcelable.Creator<PWError>
{

	@Override
	public final PWError createFromParcel(final Parcel in)
	{

		return new PWError(in);

	}


	@Override
	public final PWError[] newArray(final int size)
	{

		return new PWError[size];

	}

}
