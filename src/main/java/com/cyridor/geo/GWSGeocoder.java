/*
 * Base for geocoders that query a JSON geocoding web service at a base address the subclass
 * supplies. Each lookup builds a request URL under /maps/api/geocode/json, fetches it with a
 * blocking HTTP GET, and turns the "results" into Address objects that hold the formatted address
 * and the coordinates. A status of ZERO_RESULTS gives an empty list. Network, protocol and parse
 * errors give null, and so does any other status except OK. AsyncGeocoder treats a null result as
 * no answer and moves on to the next geocoder.
 */
package com.cyridor.geo;

import android.location.Address;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request reads the base address afresh through getAddress, so a change made with
 * updateAddress applies from the next lookup on.
 */
public abstract class GWSGeocoder implements GeocoderBase {
	private String address;
	
	public GWSGeocoder(String address){
		this.address = address;
	}
	
	public String getAddress() {
		return address;
	}
	
	protected void updateAddress(String address){
		this.address = address;
	}
	
	@Override
	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		// The null locale makes %f always use '.' as the decimal separator, whatever the device
		// locale. The language value sent is the default locale's language code.
		return getAddresses(String.format((Locale) null, getAddress() + "/maps/api/geocode/json?latlng=%f,%f&sensor=true&language=" + lang, latitude, longitude), maxResults);
	}

	@Override
	public List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
			double upperRightLatitude, double upperRightLongitude) throws UnsupportedEncodingException {
		// Sent as "lat,lng|lat,lng" with the lower-left corner first; the whole string, separators
		// included, is URL-encoded.
		String bounds = String.format((Locale) null, "%f,%f|%f,%f", lowerLeftLatitude, lowerLeftLongitude, upperRightLatitude, upperRightLongitude);
		String parameters = String.format((Locale) null, "address=%s&bounds=%s&sensor=true&language=%s", URLEncoder.encode(locationName, "UTF-8"), URLEncoder.encode(bounds, "UTF-8"), Locale.getDefault().getCountry());
		return getAddresses(getAddress() + "/maps/api/geocode/json?" + parameters, maxResults);
	}

	@Override
	public List<Address> getFromLocationName(String locationName, int maxResults) throws UnsupportedEncodingException {
		// The name is URL-encoded as UTF-8, so spaces become '+' and characters outside ASCII
		// become percent escapes.
		String parameters = String.format((Locale) null, "address=%s&sensor=true&language=%s", URLEncoder.encode(locationName, "UTF-8"), Locale.getDefault().getCountry());
		return getAddresses(getAddress() + "/maps/api/geocode/json?" + parameters, maxResults);
	}

	/**
	 * Blocks for the whole request and response, and never throws the errors it catches; they come
	 * back as null.
	 */
	private List<Address> getAddresses(String url, int maxResults) {
		// Prepare a request object
		List<Address> addresses = null;
		HttpGet httpGet = new HttpGet(url);

		// Execute the request
		HttpResponse response;
		JSONObject json;
		try {
			response = new DefaultHttpClient().execute(httpGet);
			// The body is decoded as UTF-8 whatever charset the response declares.
			json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			addresses = getAddressFromResults(json, maxResults);
		} catch (ClientProtocolException e) {
			Log.e(GWSGeocoder.class.getName(), "Error calling GWS.", e);
		} catch (JSONException e) {
			Log.e(GWSGeocoder.class.getName(), "Error parsing GWS response.", e);
		} catch (IOException e) {
			Log.e(GWSGeocoder.class.getName(), "Error calling GWS.", e);
		}
		return addresses;
	}

	private List<Address> getAddressFromResults(JSONObject json, int maxResults) throws JSONException {
		// getString throws JSONException when status is missing; getAddresses logs that and
		// returns null.
		String status = json.getString("status");
		if ("OK".equalsIgnoreCase(status)) {
			JSONArray results = json.getJSONArray("results");
			ArrayList<Address> addresses = new ArrayList<Address>();
			// At most maxResults results are read: with 10 results and maxResults 1, only the
			// first is read. Results that fail to parse are skipped, so the list can be shorter
			// than both.
			for (int i = 0; i < results.length() && i < maxResults; i++) {
				Address addressFromResult = getAddressFromResult(results.getJSONObject(i));
				if (addressFromResult != null) {
					addresses.add(addressFromResult);
				}
			}
			return addresses;
		} else if ("ZERO_RESULTS".equalsIgnoreCase(status)) {
			return new ArrayList<Address>();
		} else {
			// Any other status gives null, the same as a failed request.
			return null;
		}
	}

	/**
	 * Returns null when formatted_address, geometry.location or its lat or lng is missing, so that
	 * result is dropped.
	 */
	Address getAddressFromResult(JSONObject result) {
		Address add = null;
		try {
			add = new Address(Locale.getDefault());
			add.setAddressLine(0, result.getString("formatted_address"));
			JSONObject geom = result.getJSONObject("geometry");
			JSONObject loc = geom.getJSONObject("location");
			add.setLatitude(loc.getDouble("lat"));
			add.setLongitude(loc.getDouble("lng"));
		} catch (JSONException e) {
			add = null;
		}
		return add;
	}
}
