package com.cyridor.geo;

/**
 * The same geocoding API reached through a proxy, whose address is set once with setProxyAddress.
 */
public class GoogleProxyGeocoder extends GWSGeocoder {
	private static String sProxyAddress;

	public static void setProxyAddress(String proxyAddress) {
		sProxyAddress = proxyAddress;
	}

	public GoogleProxyGeocoder() {
		super(sProxyAddress);
	}
}
