/*
 * Lists the two account types and converts them to and from two forms: an ordinal in a Parcel, and
 * wire names such as DIRECT_DEBIT_CARD.
 */
package com.mobile.connect.payment;

import android.os.Parcel;
import android.os.Parcelable;

public enum AccountType implements Parcelable
{

	DIRECT_DEBIT, CREDIT_CARD;

	public static final Parcelable.Creator<AccountType> CREATOR = new Parcelable.Creator<AccountType>()
			{

				public AccountType createFromParcel(final Parcel in)
				{

					// Reads back the ordinal that writeToParcel wrote, so reordering the constants
					// would change which value an existing parcel decodes to.
					return AccountType.values()[in.readInt()];

				}

				public AccountType[] newArray(final int size)
				{

					return new AccountType[size];

				}
			};

	@Override
	public int describeContents()
	{

		return 0;

	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{

		dest.writeInt(this.ordinal());

	}

	/**
	 * Maps a serialized account type ("DIRECT_DEBIT_CARD" or "CREDIT_CARD") back to its enum value.
	 */
	public static AccountType fromSerialized(final String serialized)
	{

		String s = serialized;
		// The wire name for DIRECT_DEBIT differs from the constant's name, so it is translated
		// here before valueOf is called.
		if (s.equals("DIRECT_DEBIT_CARD"))
		{

			s = "DIRECT_DEBIT";

		}

		for (final AccountType value : AccountType.values())
		{

			// Only strings that toSerializable produces are accepted; for example,
			// DIRECT_DEBIT_CARD matches and yields valueOf("DIRECT_DEBIT").
			if (serialized.equals(value.toSerializable()))
			{

				return AccountType.valueOf(s);

			}

		}

		throw new IllegalArgumentException("Cannot map " + serialized + " to a valid Account Type!");

	}

	public String toSerializable()
	{

		switch (this)
		{

			case CREDIT_CARD :
				return "CREDIT_CARD";
			case DIRECT_DEBIT :
				return "DIRECT_DEBIT_CARD";
			default :
				return "UNKNOWN";

		}

	}

}
