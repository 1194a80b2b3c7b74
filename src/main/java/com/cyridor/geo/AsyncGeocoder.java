package com.cyridor.geo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bugsense.trace.BugSenseHandler;
import com.cyridor.devicetracker.datatypes.Coords;

import java.io.IOException;

public class AsyncGeocoder {
	public static void setLocationAddressProcessor(AddressProcessor pLocationAddressProcessor) {
		sLocationAddressProcessor = pLocationAddressProcessor;
	}

	/**
	 * Sets the different geocoders with which to run geocoding tasks
	 */
	public static void initGeocoders(Class<?>[] geocoders) {
		sGeocoders = geocoders;
	}

	Context mContext;
	ConnectivityManager mConnectivityManager;
	GeocoderBase mGeocoder;

	/**
	 * Static, so every AsyncGeocoder instance shares one rotation position.
	 */
	static int iCurGeocoder = 0;
	public static Class<?>[] sGeocoders = new Class<?>[]{
		GoogleGeocoder.class,
		GoogleProxyGeocoder.class,
		AndroidGeocoder.class,
		MapQuestGeocoder.class
	};

	/**
	 * Moves the shared rotation to the entry after the given class, wrapping from the last entry
	 * to the first. If the class is not in sGeocoders, the position stays the same. The result is
	 * a new instance of whichever class is now current.
	 */
	final GeocoderBase nextGeocoder(Class<?> geocoder) {
		synchronized (sGeocoders) {
			for (int i = 0; i < sGeocoders.length; i++) {
				if (geocoder.equals(sGeocoders[i]))
					iCurGeocoder = (i + 1) % sGeocoders.length;
			}
		}
		return getGeocoder();
	}

	GeocoderBase getGeocoder() {
		// The modulo keeps the index in range even if initGeocoders installed a shorter array
		// after iCurGeocoder was set. A class not listed below yields null.
		Class<?> current = sGeocoders[iCurGeocoder % sGeocoders.length];
		if (current.equals(AndroidGeocoder.class))
			return new AndroidGeocoder(mContext);
		else if (current.equals(GoogleGeocoder.class))
			return new GoogleGeocoder();
		else if (current.equals(GoogleProxyGeocoder.class))
			return new GoogleProxyGeocoder();
		else if (current.equals(MapQuestGeocoder.class))
			return new MapQuestGeocoder();
		else
			return null;
	}

	static int sGeocoderSwitches = 0;
	static AddressProcessor sLocationAddressProcessor = new AddressProcessor();

	private AsyncGeocoder$TaskQueue mTaskQueue = new AsyncGeocoder$TaskQueue(this);

	public AsyncGeocoder(Context context) {
		mContext = context;
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mGeocoder = getGeocoder();
	}

	public boolean asyncFromLocation(Coords location, AsyncGeocoder$Listener listener, Object tag) {
		AsyncGeocoder$FromLocation task = new AsyncGeocoder$FromLocation(this, location, listener, tag, mTaskQueue);
		return mTaskQueue.add(task);
	}

	public boolean asyncFromLocationName(String locationName, AsyncGeocoder$Listener listener, Object tag) {
		AsyncGeocoder$FromLocationName task = new AsyncGeocoder$FromLocationName(this, locationName, listener, tag, mTaskQueue);
		return mTaskQueue.add(task);
	}

	public boolean asyncFromLocationName(String locationName, Coords lowerLeftCorner, Coords upperRightCorner, AsyncGeocoder$Listener listener, Object tag) {
		AsyncGeocoder$FromLocationName task = new AsyncGeocoder$FromLocationName(this, locationName, listener, tag, mTaskQueue, lowerLeftCorner, upperRightCorner);
		return mTaskQueue.add(task);
	}

	/**
	 * Reports the network as available when no ConnectivityManager was obtained. Otherwise there
	 * must be an active, connected network.
	 */
	private boolean isNetworkAvailable() {
		boolean networkAvailable = true;
		if (mConnectivityManager != null) {
			NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}

		return networkAvailable;
	}

	/**
	 * After an I/O failure, this instance moves on to the next geocoder in the shared rotation.
	 */
	private void handleGeocoderIOException(IOException e) {
		mGeocoder = nextGeocoder(mGeocoder.getClass());

		++sGeocoderSwitches;

		// Sends a report on the 1st, 201st, 401st and later switches, so one report goes out per
		// 200 switches.
		if (sGeocoderSwitches % 200 == 1) {
			BugSenseHandler.sendExceptionMessage("GeoCoder switches", Integer.toString(sGeocoderSwitches), e);
		}

		// Pauses the calling thread for 300 ms after each switch. An interrupt only ends the pause
		// early.
		try {
			Thread.sleep(300);
		} catch (InterruptedException ignore) {
		}
	}
}
