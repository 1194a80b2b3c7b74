package com.cyridor.geo;

import android.location.Address;

/**
 * Processes the address found for a location before AsyncGeocoder reports it. This one hands it on unchanged.
 */
public class AddressProcessor {
	public Address process(Address address) {
		return address;
	}
}
