/*
 * Geocodes through a Nominatim-style web service over HTTP. A name search answers with a JSON
 * array of places and a reverse lookup with one JSON object. Each place becomes an Address whose
 * single address line is a shortened display name and whose coordinates are the place's lat and
 * lon. stripDisplayName does the shortening: it cuts broad regions such as county, state or
 * country out of the name, unless the same text also fills a field that is not banned. Network,
 * protocol and parse errors are logged and give null.
 */
package com.cyridor.geo;

import android.location.Address;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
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

public class MapQuestGeocoder implements GeocoderBase {
	/**
	 * Address-detail keys whose values are cut from the display name.
	 */
	private static ArrayList<String> sBannedKeys = new ArrayList<String>(Arrays.asList("station", "county", "state", "country", "continent", "state_district"));

	private static final String STRING_MAP_QUEST_KEY = "YOUR_MAPQUEST_KEY";

	public MapQuestGeocoder() {
	}

	@Override
	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// addressdetails=1 makes the reply include the "address" object that stripDisplayName
		// reads.
		return getAddresses(String.format((Locale) null, "http://open.mapquestapi.com/nominatim/v1/reverse.php?format=json&key=%s&lat=%f&lon=%f&zoom=18&addressdetails=1", STRING_MAP_QUEST_KEY, latitude, longitude), maxResults, MethodType.REVERSE);
	}

	@Override
	public List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) throws UnsupportedEncodingException {
		return getAddresses(String.format((Locale) null, "http://open.mapquestapi.com/nominatim/v1/search.php?format=json&key=%s&q=%s&polygon=0&addressdetails=1", STRING_MAP_QUEST_KEY, URLEncoder.encode(locationName, "UTF-8")), maxResults, MethodType.SEARCH);
	}

	@Override
	public List<Address> getFromLocationName(String locationName, int maxResults) throws UnsupportedEncodingException {
		return getAddresses(String.format((Locale) null, "http://open.mapquestapi.com/nominatim/v1/search.php?format=json&key=%s&q=%s&polygon=0&addressdetails=1", STRING_MAP_QUEST_KEY, URLEncoder.encode(locationName, "UTF-8")), maxResults, MethodType.SEARCH);
	}

	/**
	 * Blocks for the whole request and response; the errors it catches come back as null instead
	 * of being thrown.
	 */
	private List<Address> getAddresses(String url, int maxResults, MethodType type) {
		// Prepare a request object
		List<Address> addresses = null;
		HttpGet httpGet = new HttpGet(url);

		// Execute the request
		HttpResponse response;
		try {
			response = new DefaultHttpClient().execute(httpGet);
			// Deal with the response
			String responseContent = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Parsing a body of the wrong shape for the type throws JSONException, which is logged
			// and gives null.
			if (type == MethodType.SEARCH)
				addresses = getAddressesFromResults(new JSONArray(responseContent), maxResults);
			else
				addresses = new ArrayList<Address>(Arrays.asList(getAddressFromResult(new JSONObject(responseContent))));
		} catch (ClientProtocolException e) {
			Log.e(MapQuestGeocoder.class.getSimpleName(), "Error calling MapQuest geocode webservice.", e);
		} catch (JSONException e) {
			Log.e(MapQuestGeocoder.class.getSimpleName(), "Error parsing MapQuest geocode webservice response.", e);
		} catch (IOException e) {
			Log.e(MapQuestGeocoder.class.getSimpleName(), "Error calling MapQuest geocode webservice.", e);
		}
		return addresses;
	}

	private List<Address> getAddressesFromResults(JSONArray results, int maxResults) throws JSONException {
		ArrayList<Address> addresses = new ArrayList<Address>();
		// At most maxResults places are read, and places that fail to parse are skipped.
		for (int i = 0; i < results.length() && i < maxResults; i++) {
			Address addressFromResult = getAddressFromResult(results.getJSONObject(i));
			if (addressFromResult != null) {
				addresses.add(addressFromResult);
			}
		}
		return addresses;
	}

	/**
	 * Returns null when display_name, lat or lon is missing; getDouble also accepts coordinates
	 * sent as numeric strings.
	 */
	Address getAddressFromResult(JSONObject result) {
		Address add = null;
		try {
			add = new Address(Locale.getDefault());
			String addressLine = result.getString("display_name");
			// When there is no "address" object, optJSONObject gives null and the name comes back
			// unchanged.
			addressLine = stripDisplayName(addressLine, result.optJSONObject("address"));
			add.setAddressLine(0, addressLine);
			add.setLatitude(result.getDouble("lat"));
			add.setLongitude(result.getDouble("lon"));
		} catch (JSONException e) {
			add = null;
		}
		return add;
	}

	/**
	 * Example: for "Elm Rd, Oakton, North County, Westland" with road Elm Rd, town Oakton, county
	 * North County and country Westland, the banned values are North County and Westland. "North
	 * County, " is removed first. "Westland, " is not found, so ", Westland" is removed, leaving
	 * "Elm Rd, Oakton".
	 */
	public String stripDisplayName(String displayName, JSONObject addressInfo) {
		ArrayList<String> tmpKeys = new ArrayList<String>();
		ArrayList<String> banDetected = new ArrayList<String>();

		// Collects values from address parameter that appear in display name, split by banned keys
		if (addressInfo != null) {
			Iterator<String> keys = addressInfo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (key != null) {
					String value = addressInfo.optString(key);
					if (value != null && displayName.contains(value)) {
						if (sBannedKeys.contains(key))
							banDetected.add(value);
						else
							tmpKeys.add(value);
					}
				}
			}
		}

		// Removes matched values in display name if banned AND not used independently in address
		for (String val1 : banDetected) {
			// Counts the non-banned fields that share this banned text; that many copies stay. A
			// place whose city and state are both "X" keeps one of its two "X" parts.
			int attributeUsed = 0;
			for (String val2 : tmpKeys)
				if (val1.equals(val2))
					attributeUsed++;

			int occurrences = occurrencesOfValue(displayName, val1);
			// Stops once no comma is left, so the last remaining part of the name is never
			// removed.
			while (occurrences > attributeUsed && displayName.contains(",")) {
				int initialLength = displayName.length();
				// Tries "value, " first, then ", value", and only then the bare value; each
				// replace removes every match of that form, not just one.
				displayName = displayName.replace(String.format((Locale) null, "%s, ", val1), "");
				if (initialLength == displayName.length()) // If .length() is equal, meaning no replace occurred
					displayName = displayName.replace(String.format((Locale) null, ", %s", val1), "");
				if (initialLength == displayName.length()) {
					displayName = displayName.replace(val1, "");
				}
				occurrences--;
			}
		}
		return displayName;
	}

	/**
	 * Counts matches without overlap, stepping past each one by its length: "aa" occurs twice in
	 * "aaaa", not three times.
	 */
	private int occurrencesOfValue(String string, String value) {
		int occurrences = 0;
		int index = 0;
		while (index != -1) {
			index = string.indexOf(value, index);
			if (index != -1) {
				occurrences++;
				index += value.length();
			}
		}
		return occurrences;
	}

	/**
	 * SEARCH answers with a JSON array, REVERSE with one object.
	 */
	enum MethodType {
		SEARCH, REVERSE
	}
}
