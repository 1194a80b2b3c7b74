package com.mobile.connect.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * All three values are stored as preformatted strings. Equality and parceling both work on those
 * strings, not on the original numbers.
 */
public class PaymentLocation implements PWPaymentLocation
{

	/**
	 * Latitude of a location.
	 * <p>
	 * <b>Important:</b> Do not forget to change {@link #equals(Object)} method if you add more fields!
	 */
	private String _latitude;

	/**
	 * Longitude of a location.
	 * <p>
	 * <b>Important:</b> Do not forget to change {@link #equals(Object)} method if you add more fields!
	 */
	private String _longitude;

	/**
	 * Accuracy of a location.
	 * <p>
	 * <b>Important:</b> Do not forget to change {@link #equals(Object)} method if you add more fields!
	 */
	private String _accuracy;

	/**
	 * Instantiates a new payment location object.
	 * 
	 * @param latitude
	 *            the latitude
	 * @param longitude
	 *            the longitude
	 * @param accuracy
	 *            the accuracy
	 */
	public PaymentLocation(final double latitude, final double longitude, final int accuracy)
	{

		// The setters do the formatting and clamping, so both constructors that set values give
		// the same string form.
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		this.setAccuracy(accuracy);

	}

	/**
	 * Instantiates a new payment location object.
	 * <p>
	 * All values are empty strings by default.
	 */
	public PaymentLocation()
	{

		// Empty strings rather than null let equals and writeToParcel run on a location that has
		// no values set.
		_latitude = "";
		_longitude = "";
		_accuracy = "";

	}

	/**
	 * @see PWPaymentLocation#getLatitude()
	 */
	@Override
	public String getLatitude()
	{

		return _latitude;

	}

	/**
	 * @see PWPaymentLocation#getLongitude()
	 */
	@Override
	public String getLongitude()
	{

		return _longitude;

	}

	/**
	 * @see PWPaymentLocation#getAccuracy()
	 */
	@Override
	public String getAccuracy()
	{

		return _accuracy;

	}

	/**
	 * @see PWPaymentLocation#setLatitude(double)
	 */
	@Override
	public void setLatitude(final double latitude)
	{

		// Locale.US keeps a dot as the decimal separator whatever the device locale; "%f" gives
		// six decimals, e.g. 52.5 becomes "52.500000". Coordinates that differ only after the
		// sixth decimal become equal strings.
		_latitude = String.format(Locale.US, "%f", latitude);

	}

	/**
	 * @see PWPaymentLocation#setLongitude(double)
	 */
	@Override
	public void setLongitude(final double longitude)
	{

		_longitude = String.format(Locale.US, "%f", longitude);

	}

	/**
	 * @see PWPaymentLocation#setAccuracy(int)
	 */
	@Override
	public void setAccuracy(final int accuracy)
	{

		// A negative accuracy is stored as "0"; e.g. -5 becomes "0", 12 stays "12".
		_accuracy = String.valueOf(Math.max(accuracy, 0));

	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o)
	{

		// The null check comes first so that a null argument never reaches the field comparisons.
		if (o == null)
		{
			return false;
		}

		if (this == o)
		{
			return true;
		}

		if (o instanceof PaymentLocation)
		{
			final PaymentLocation other = (PaymentLocation) o;
			// Compares the stored strings, so equality follows the six-decimal rounding of the
			// setters. Any field added later must also be compared here.
			return _latitude.equals(other._latitude) && _longitude.equals(other._longitude) && _accuracy.equals(other._accuracy);
		}

		return false;

	}

	/**
	 * Describe the kinds of special objects contained in this Parcelable's marshaled representation.
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents()
	{

		return 0;

	}

	/**
	 * Flatten this object in to a Parcel.
	 * 
	 * @param dest
	 *            The Parcel in which the object should be written.
	 * @param flags
	 *            Additional flags about how the object should be written. May be <code>0</code> or {@link
	 *            Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{

		// The write order must match the read order in PaymentLocation(Parcel): latitude,
		// longitude, accuracy.
		dest.writeString(this._latitude);
		dest.writeString(this._longitude);
		dest.writeString(this._accuracy);

	};

	/**
	 * {@link Parcelable.Creator Creator} implementation.
	 */
	public static final Parcelable.Creator<PaymentLocation> CREATOR = new Parcelable.Creator<PaymentLocation>()
			{

				/**
				 * Create payment location from parcel.
				 * 
				 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
				 */
				public PaymentLocation createFromParcel(final Parcel in)
				{

					return new PaymentLocation(in);

				}

				/**
				 * @see android.os.Parcelable.Creator#newArray(int)
				 */
				public PaymentLocation[] newArray(final int size)
				{

					return new PaymentLocation[size];

				}

			};

	/**
	 * Constructor used by the parceler. Construct payment location from parcel.
	 * 
	 * @param in
	 *            the parcel
	 */
	PaymentLocation(final Parcel in)
	{

		// Reads in the same order writeToParcel writes. Values come back as stored strings with no
		// reformatting or clamping.
		_latitude = in.readString();
		_longitude = in.readString();
		_accuracy = in.readString();

	}

}
