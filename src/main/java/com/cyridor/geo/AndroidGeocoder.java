/*
 * Adapts the platform Geocoder to GeocoderBase: each lookup runs checkPresent first, then passes
 * its arguments unchanged to the one Geocoder built in the constructor and returns that answer.
 */
package com.cyridor.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

/**
 * The platform's geocoder. Without a geocoding service on the device it fails with an IOException.
 */
public class AndroidGeocoder implements GeocoderBase {
	private final Geocoder mGeocoder;

	public AndroidGeocoder(Context context) {
		mGeocoder = new Geocoder(context);
	}

	@Override
	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		checkPresent();
		return mGeocoder.getFromLocation(latitude, longitude, maxResults);
	}

	@Override
	public List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
			double upperRightLatitude, double upperRightLongitude) throws IOException {
		checkPresent();
		return mGeocoder.getFromLocationName(locationName, maxResults, lowerLeftLatitude, lowerLeftLongitude, upperRightLatitude, upperRightLongitude);
	}

	@Override
	public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		checkPresent();
		return mGeocoder.getFromLocationName(locationName, maxResults);
	}

	/**
	 * Geocoder.isPresent() is asked on every lookup; false becomes an IOException, so a missing
	 * service reaches callers through the same exception type as a failed lookup.
	 */
	private static void checkPresent() throws IOException {
		if (!Geocoder.isPresent())
			throw new IOException("No geocoder service on this device");
	}
}
