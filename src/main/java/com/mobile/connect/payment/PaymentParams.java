/*
 * Holds the data of one payment request. The constructor checks and sets the amount, currency,
 * scheme and subject. Customer name, email, IP and address are kept as strings in one parameter
 * map under fixed keys, while criterions, location, capture method and custom identifier sit in
 * their own fields. A second constructor builds a copy for another scheme by running the checked
 * constructor and then copying the generic details through the setters. writeToParcel and the
 * Parcel constructor must write and read fields in the same order, and PaymentParamsCreator,
 * reached through CREATOR, calls that constructor to rebuild an instance.
 */
package com.mobile.connect.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters for a payment request. Generic PaymentParams encapsulate common
 * properties of all payment methods.
 */
public final class PaymentParams implements PWPaymentParams {

	/**
	 * Keys under which the customer setters store values in _params and the matching getters look
	 * them up, so each getter and setter pair must use the same key.
	 */
	protected final static String KEY_GENERIC_GIVEN_NAME = "generic_given_name";
	protected final static String KEY_GENERIC_FAMILY_NAME = "generic_family_name";
	protected final static String KEY_GENERIC_EMAIL = "generic_email";
	protected final static String KEY_GENERIC_IP = "generic_ip";
	protected final static String KEY_GENERIC_ADDRESS_STREET = "generic_address_street";
	protected final static String KEY_GENERIC_ADDRESS_CITY = "generic_address_city";
	protected final static String KEY_GENERIC_ADDRESS_ZIP = "generic_address_zip";
	protected final static String KEY_GENERIC_ADDRESS_STATE = "generic_address_state";
	protected final static String KEY_GENERIC_ADDRESS_COUNTRY_CODE = "generic_address_country";
	/**
	 * Android looks up this public static field to rebuild instances from a Parcel, and it passes
	 * the Parcel on to the package-private Parcel constructor.
	 */
	public final static Parcelable.Creator<PaymentParams> CREATOR = new PaymentParamsCreator();

	private double _amount;
	/**
	 * Customer fields keyed by the KEY_GENERIC_ constants; getParams hands out this same map, so
	 * changes made by callers show up in the getters.
	 */
	private Map<String, String> _params;
	/**
	 * Free key/value pairs filled by addCriterion, copied into a new map when params are cloned
	 * for another scheme.
	 */
	private Map<String, String> _criterions;
	private PWCurrency _currency;
	private String _subject;
	private PWPaymentLocation _location;
	private PWCaptureMethod _captureMethod;
	private String _customIdentifier;
	private PWPaymentScheme _scheme;

	/**
	 * Initialize Params with amount, currency, scheme and subject
	 * 
	 * @param amount
	 *            | Amount of the transaction
	 * @param currency
	 *            | Currency of the transaction
	 * @param scheme
	 *            | Payment scheme of the transaction
	 * @param subject
	 *            | Subject of the transaction, cut to 100 characters
	 * @throws PWException
	 *             If amount, currency or scheme is invalid (amount smaller
	 *             than 0, currency or scheme not set)
	 */
	PaymentParams(final double amount, final PWCurrency currency, final PWPaymentScheme scheme, final String subject) throws PWException {
		// An amount of 0 passes, while negative values and NaN fail, since NaN >= 0 is false.
		PWException.checkArgument(amount >= 0, PWError._getPaymentParamNotProvidedError());
		PWException.checkNotNull(currency, PWError._getPaymentParamsCurrenyError());
		PWException.checkNotNull(scheme, PWError._getPaymentParamsPaymentMethodError());

		this._scheme = scheme;
		this._params = new HashMap<String, String>();
		this._amount = amount;
		// A null subject becomes empty, and a longer one keeps only its first 100 characters, so a
		// subject of 150 characters keeps characters 0 to 99.
		this._subject = "";
		if (subject != null) {
			this._subject = subject.length() > 100 ? subject.substring(0, 100) : subject;
		}
		this._currency = currency;
		// Location and capture method start with defaults, so their getters return a value right
		// after construction.
		this._location = new PaymentLocation();
		this._captureMethod = PWCaptureMethod.PWUnknownCaptureMethod;
		this._criterions = new HashMap<String, String>();
	}

	/**
	 * Builds params for another scheme by going through the main constructor, which checks the
	 * amount and currency again and cuts the subject again, and then copies the generic details.
	 */
	PaymentParams(final PWPaymentParams params, final PWPaymentScheme scheme) throws PWException {
		this(params.getAmount(), params.getCurrency(), scheme, params.getSubject());
		this.copyGenericPaymentDetails(params);
	}

	/**
	 * Copies through the setters, so null values are handled the same way as in direct calls. Only
	 * the keyed customer fields are carried over, not other entries of the source's parameter map,
	 * and criterions go into a new map so later additions to either object stay separate.
	 */
	private void copyGenericPaymentDetails(final PWPaymentParams params) {
		this.setPaymentLocation(params.getPaymentLocation());
		this.setCaptureMethod(params.getCaptureMethod());
		this.setCustomIdentifier(params.getCustomIdentifier());
		this.setCustomerAddressCity(params.getCustomerAddressCity());
		this.setCustomerAddressCountryCode(params.getCustomerAddressCountryCode());
		this.setCustomerAddressState(params.getCustomerAddressState());
		this.setCustomerAddressStreet(params.getCustomerAddressStreet());
		this.setCustomerAddressZip(params.getCustomerAddressZip());
		this.setCustomerEmail(params.getCustomerEmail());
		this.setCustomerIP(params.getCustomerIP());
		this.setCustomerGivenName(params.getCustomerGivenName());
		this.setCustomerFamilyName(params.getCustomerFamilyName());
		this._criterions = new HashMap<String, String>(params.getCriterions());
	}

	@Override
	public final String getCustomIdentifier() {
		return this._customIdentifier;
	}

	@Override
	public final void setCustomIdentifier(final String identifier) {
		// Keeps only ASCII letters and digits, so "ab-12 c" becomes "ab12c", and null stays null.
		this._customIdentifier = identifier != null ? identifier.replaceAll("[^0-9a-zA-Z]", "") : identifier;
	}

	@Override
	public final String getSubject() {
		return this._subject;
	}

	@Override
	public final void setSubject(final String subject) {
		// Stores the value as given, without the constructor's null replacement or 100-character
		// cut.
		this._subject = subject;
	}

	@Override
	public final double getAmount() {
		return this._amount;
	}

	@Override
	public final PWCurrency getCurrency() {
		return this._currency;
	}

	@Override
	public final PWPaymentScheme getScheme() {
		return this._scheme;
	}

	@Override
	public final Map<String, String> getParams() {
		// Returns the map itself, not a copy, so writing to it bypasses the customer setters.
		return this._params;
	}

	@Override
	public final void setPaymentLocation(final PWPaymentLocation location) {
		// Null is replaced with a fresh default PaymentLocation rather than stored.
		if (location == null) {
			this._location = new PaymentLocation();
		} else {
			this._location = location;
		}
	}

	@Override
	public final PWPaymentLocation getPaymentLocation() {
		return this._location;
	}

	@Override
	public final String getCustomerGivenName() {
		// Returns an empty string rather than null when no given name has been set; the other
		// customer getters below follow the same rule for their own keys.
		return this.getParams().containsKey(PaymentParams.KEY_GENERIC_GIVEN_NAME) ? this.getParams().get(PaymentParams.KEY_GENERIC_GIVEN_NAME) : "";
	}

	@Override
	public final void setCustomerGivenName(final String givenName) {
		// Removing first means that passing null clears an earlier value instead of leaving it in
		// place; the other customer setters work the same way.
		this.getParams().remove(PaymentParams.KEY_GENERIC_GIVEN_NAME);
		if (givenName != null) {
			this.getParams().put(PaymentParams.KEY_GENERIC_GIVEN_NAME, givenName);
		}
	}

	@Override
	public final String getCustomerFamilyName() {
		return this.getParams().containsKey(PaymentParams.KEY_GENERIC_FAMILY_NAME) ? this.getParams().get(PaymentParams.KEY_GENERIC_FAMILY_NAME) : "";
	}

	@Override
	public final void setCustomerFamilyName(final String familyName) {
		this.getParams().remove(PaymentParams.KEY_GENERIC_FAMILY_NAME);
		if (familyName != null) {
			this.getParams().put(PaymentParams.KEY_GENERIC_FAMILY_NAME, familyName);
		}
	}

	@Override
	public final String getCustomerAddressStreet() {
		return this.getParams().containsKey(PaymentParams.KEY_GENERIC_ADDRESS_STREET) ? this.getParams().get(PaymentParams.KEY_GENERIC_ADDRESS_STREET) : "";
	}

	@Override
	public final void setCustomerAddressStreet(final String street) {
		this.getParams().remove(PaymentParams.KEY_GENERIC_ADDRESS_STREET);
		if (street != null) {
			this.getParams().put(PaymentParams.KEY_GENERIC_ADDRESS_STREET, street);
		}
	}

	@Override
	public final String getCustomerAddressCity() {
		return this.getParams().containsKey(PaymentParams.KEY_GENERIC_ADDRESS_CITY) ? this.getParams().get(PaymentParams.KEY_GENERIC_ADDRESS_CITY) : "";
	}

	@Override
	public final void setCustomerAddressCity(final String city) {
		this.getParams().remove(PaymentParams.KEY_GENERIC_ADDRESS_CITY);
		if (city != null) {
			this.getParams().put(PaymentParams.KEY_GENERIC_ADDRESS_CITY, city);
		}
	}

	@Override
	public final String getCustomerAddressZip() {
		return this.getParams().containsKey(PaymentParams.KEY_GENERIC_ADDRESS_ZIP) ? this.getParams().get(PaymentParams.KEY_GENERIC_ADDRESS_ZIP) : "";
	}

	@Override
	public final void setCustomerAddressZip(final String zip) {
		this.getParams().remove(PaymentParams.KEY_GENERIC_ADDRESS_ZIP);
		if (zip != null) {
			this.getParams().put(PaymentParams.KEY_GENERIC_ADDRESS_ZIP, zip);
		}
	}

	@Override
	public final String getCustomerAddressState() {
		return this.getParams().containsKey(PaymentParams.KEY_GENERIC_ADDRESS_STATE) ? this.getParams().get(PaymentParams.KEY_GENERIC_ADDRESS_STATE) : "";
	}

	@Override
	public final void setCustomerAddressState(final String state) {
		this.getParams().remove(PaymentParams.KEY_GENERIC_ADDRESS_STATE);
		if (state != null) {
			this.getParams().put(PaymentParams.KEY_GENERIC_ADDRESS_STATE, state);
		}
	}

	@Override
	public final String getCustomerAddressCountryCode() {
		return this.getParams().containsKey(PaymentParams.KEY_GENERIC_ADDRESS_COUNTRY_CODE) ? this.getParams().get(PaymentParams.KEY_GENERIC_ADDRESS_COUNTRY_CODE) : "";
	}

	@Override
	public final void setCustomerAddressCountryCode(final String countryCode) {
		this.getParams().remove(PaymentParams.KEY_GENERIC_ADDRESS_COUNTRY_CODE);
		if (countryCode != null) {
			this.getParams().put(PaymentParams.KEY_GENERIC_ADDRESS_COUNTRY_CODE, countryCode);
		}
	}

	@Override
	public final String getCustomerEmail() {
		return this.getParams().containsKey(PaymentParams.KEY_GENERIC_EMAIL) ? this.getParams().get(PaymentParams.KEY_GENERIC_EMAIL) : "";
	}

	@Override
	public final void setCustomerEmail(final String email) {
		this.getParams().remove(PaymentParams.KEY_GENERIC_EMAIL);
		if (email != null) {
			this.getParams().put(PaymentParams.KEY_GENERIC_EMAIL, email);
		}
	}

	@Override
	public final String getCustomerIP() {
		return this.getParams().containsKey(PaymentParams.KEY_GENERIC_IP) ? this.getParams().get(PaymentParams.KEY_GENERIC_IP) : "";
	}

	@Override
	public final void setCustomerIP(final String ip) {
		this.getParams().remove(PaymentParams.KEY_GENERIC_IP);
		if (ip != null) {
			this.getParams().put(PaymentParams.KEY_GENERIC_IP, ip);
		}
	}

	@Override
	public final PWCaptureMethod getCaptureMethod() {
		return this._captureMethod;
	}

	@Override
	public final void setCaptureMethod(final PWCaptureMethod method) {
		// Null falls back to PWUnknownCaptureMethod, the same default the main constructor sets.
		if (method == null) {
			this._captureMethod = PWCaptureMethod.PWUnknownCaptureMethod;
		} else {
			this._captureMethod = method;
		}
	}

	@Override
	public final void addCriterion(final String key, final String value) {
		// A repeated key replaces the earlier value.
		this._criterions.put(key, value);
	}

	@Override
	public final Map<String, String> getCriterions() {
		return this._criterions;
	}

	@Override
	public final int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		// The field order here is the contract with the Parcel constructor, which reads the same
		// values in the same sequence, so adding or moving a write without the matching read
		// shifts every later field.
		dest.writeParcelable(this._currency, 0);
		dest.writeString(this._subject);
		dest.writeDouble(this._amount);
		dest.writeParcelable(this._scheme, 0);

		final int paramSize = this._params.size();
		// The entry count goes first so the reader knows how many key/value string pairs follow:
		// with 2 entries the parcel gets 2, then key1, value1, key2, value2 in the map's iteration
		// order.
		dest.writeInt(paramSize);
		if (paramSize > 0) {
			for (final Map.Entry<String, String> e : this._params.entrySet()) {
				dest.writeString(e.getKey());
				dest.writeString(e.getValue());
			}
		}

		final int criterionSize = this._criterions.size();
		dest.writeInt(criterionSize);
		if (criterionSize > 0) {
			for (final Map.Entry<String, String> e : this._criterions.entrySet()) {
				dest.writeString(e.getKey());
				dest.writeString(e.getValue());
			}
		}
		dest.writeParcelable(this._location, 0);
		dest.writeParcelable(this._captureMethod, 0);
		dest.writeString(this._customIdentifier);
	}

	/**
	 * Restores the fields straight from the parcel without the main constructor's checks, and it
	 * is reached through CREATOR and PaymentParamsCreator.
	 */
	PaymentParams(final Parcel source) {
		this._currency = source.readParcelable(PWCurrency.class.getClassLoader());
		this._subject = source.readString();
		this._amount = source.readDouble();
		this._scheme = source.readParcelable(PWPaymentScheme.class.getClassLoader());

		final int paramSize = source.readInt();
		this._params = new HashMap<String, String>();
		for (int i = 0; i < paramSize; i++) {
			// Java evaluates arguments left to right, so the first readString gives the key and
			// the second gives the value.
			this._params.put(source.readString(), source.readString());
		}

		final int criterionSize = source.readInt();
		this._criterions = new HashMap<String, String>();
		for (int i = 0; i < criterionSize; i++) {
			final String key = source.readString();
			final String value = source.readString();
			this._criterions.put(key, value);
		}

		// Reads the location with PaymentLocation's class loader so that Android can load the
		// location class that was written.
		this._location = source.readParcelable(PaymentLocation.class.getClassLoader());
		this._captureMethod = source.readParcelable(PWCaptureMethod.class.getClassLoader());
		this._customIdentifier = source.readString();
	}
}
