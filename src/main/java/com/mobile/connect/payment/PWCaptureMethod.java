package com.mobile.connect.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Enum used to identify the capture method (i.e. the way in which card details are entered).
 */
public enum PWCaptureMethod implements Parcelable
{

    /**
     * The unknown method.
     */
    PWUnknownCaptureMethod(""),
    /**
     * The manual entry method.
     */
    PWManualEntry("manual");

    /**
     * Parcels carry only the ordinal, so the declaration order of the constants is part of the
     * parcel format.
     */
    public static final Parcelable.Creator<PWCaptureMethod> CREATOR = new Parcelable.Creator<PWCaptureMethod>()
    {
        /**
         * Create capture method from parcel.
         * 
         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        public PWCaptureMethod createFromParcel(final Parcel in)
        {

            // An int outside the range of values() throws ArrayIndexOutOfBoundsException.
            return PWCaptureMethod.values()[in.readInt()];

        }

        /**
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        public PWCaptureMethod[] newArray(final int size)
        {

            return new PWCaptureMethod[size];

        }

    };
    /**
     * The identifier.
     */
    private String _identifier;

    /**
     * Private constructor.
     * 
     * @param identifier
     *            the identifier
     */
    private PWCaptureMethod(final String identifier)
    {

        _identifier = identifier;

    }

    /**
     * Gets the identifier.
     * 
     * @return the identifier
     */
    public final String getIdentifier()
    {

        return _identifier;

    }

    /**
     * Gets capture method by given identifier.
     * <p>
     * If identifier is unknown, this method returns {@code PWUnknownCaptureMethod}.
     * 
     * @param identifier
     *            identifier String
     * @return the capture method or {@code PWUnknownCaptureMethod}
     */
    public static PWCaptureMethod getByIdentifier(final String identifier)
    {

        // Unlike PWCurrency.getByIdentifier, this never returns null. A null or unmatched
        // identifier falls through to PWUnknownCaptureMethod, and "" matches it directly.
        for (final PWCaptureMethod method : PWCaptureMethod.values())
        {
            // Always called on the constant's own identifier, which is never null, so a null
            // argument only yields false.
            if (method.getIdentifier().equals(identifier))
            {
                return method;
            }
        }

        return PWUnknownCaptureMethod;

    }

	@Override
	public int describeContents()
	{

		return 0;

	};

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{

		// Only the ordinal is written, so renaming a constant keeps old parcels readable but
		// reordering does not.
		dest.writeInt(this.ordinal());

	};

}
