/*
 * Lists the supported debit card types with their identifier strings; getByIdentifier maps
 * "maestro" to MAESTRO and any other string, or null, to null.
 */
package com.mobile.connect.payment.debit;

/**
 * Debit cards supported by Mobile Connect
 */
public enum PWDebitCardType {
	MAESTRO("maestro");

	private String _identifier;

	private PWDebitCardType(final String identifier) {
		this._identifier = identifier;
	}

	public final String getIdentifier() {
		return this._identifier;
	}

	public static PWDebitCardType getByIdentifier(final String identifier) {
		for (final PWDebitCardType c : PWDebitCardType.values()) {
			if (c.getIdentifier().equals(identifier)) {
				return c;
			}
		}
		return null;
	}
}
