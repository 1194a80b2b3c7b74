package com.cyridor.geo;

/**
 * Google's geocoding web service.
 */
public class GoogleGeocoder extends GWSGeocoder {
	public GoogleGeocoder() {
		super("https://maps.googleapis.com");
	}
}
