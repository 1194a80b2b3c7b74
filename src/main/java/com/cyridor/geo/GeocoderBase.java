package com.cyridor.geo;

import android.location.Address;

import java.io.IOException;
import java.util.List;

/**
 * A geocoding service. A null answer means the service failed to answer; an empty list means it found nothing.
 */
public interface GeocoderBase {
	List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException;

	List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
			double upperRightLatitude, double upperRightLongitude) throws IOException;

	List<Address> getFromLocationName(String locationName, int maxResults) throws IOException;
}
