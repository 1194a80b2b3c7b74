package com.cyridor.geo;

import android.location.Address;

/**
 * Address helpers.
 */
public class Geo {
	/**
	 * Joins the address lines with the separator; a null address gives "".
	 */
	public static String stringifyLocalAddress(Address address, String separator) {
		StringBuilder text = new StringBuilder();
		if (address != null) {
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				String line = address.getAddressLine(i);
				if (line == null || line.isEmpty())
					continue;
				if (text.length() > 0)
					text.append(separator);
				text.append(line);
			}
		}
		return text.toString();
	}
}
