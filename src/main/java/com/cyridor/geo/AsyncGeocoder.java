/*
 * Runs address lookups off the main thread and reports each result to its listener on the main
 * looper. Callers queue either a reverse lookup (coordinates to address) or a name search, and a
 * worker thread runs the queued lookups one after another. All instances share a static rotation
 * of geocoder classes and a static index into it. When the current geocoder throws an IOException
 * or returns null, the index moves past it, a new geocoder is built, and the lookup is tried
 * again. A lookup offered while no network is reported as connected is refused.
 */
package com.cyridor.geo;

import android.content.Context;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.bugsense.trace.BugSenseHandler;
import com.cyridor.devicetracker.datatypes.Coords;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class AsyncGeocoder {
	/**
	 * The processor is static, so replacing it changes the reverse-lookup results of every
	 * instance, including lookups already queued but not yet reported.
	 */
	public static void setLocationAddressProcessor(AddressProcessor pLocationAddressProcessor) {
		sLocationAddressProcessor = pLocationAddressProcessor;
	}

	/**
	 * Sets the different geocoders with which to run geocoding tasks
	 */
	public static void initGeocoders(Class<?>[] geocoders) {
		// Only the classes handled in getGeocoder yield a geocoder; for any other class that
		// method returns null.
		sGeocoders = geocoders;
	}

	Context mContext;
	ConnectivityManager mConnectivityManager;
	GeocoderBase mGeocoder;

	/**
	 * Index into sGeocoders shared by every instance; getGeocoder reduces it modulo the array
	 * length, so it stays in range even after a shorter array is set.
	 */
	static int iCurGeocoder = 0;
	public static Class<?>[] sGeocoders = new Class<?>[]{
		GoogleGeocoder.class,
		GoogleProxyGeocoder.class,
		AndroidGeocoder.class,
		MapQuestGeocoder.class
	};

	/**
	 * Points the shared index just past the given class, wrapping at the end: with the default
	 * four classes, passing the one at index 3 gives (3 + 1) % 4 = 0. A class not in the array
	 * leaves the index unchanged, and either way a new instance of the current class is returned.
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

	/**
	 * Builds a new geocoder for the class at the shared index on each call; only the platform
	 * geocoder is given the context.
	 */
	GeocoderBase getGeocoder() {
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

	/**
	 * Counts switches across all instances; it is used only to throttle crash reports.
	 */
	static int sGeocoderSwitches = 0;
	static AddressProcessor sLocationAddressProcessor = new AddressProcessor();

	private TaskQueue mTaskQueue = new TaskQueue();

	public AsyncGeocoder(Context context) {
		mContext = context;
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mGeocoder = getGeocoder();
	}

	/**
	 * A false return means the task was refused and the listener will not be called for it.
	 */
	public boolean asyncFromLocation(Coords location, Listener listener, Object tag) {
		return mTaskQueue.add(new FromLocation(location, listener, tag, mTaskQueue));
	}

	public boolean asyncFromLocationName(String locationName, Listener listener, Object tag) {
		return mTaskQueue.add(new FromLocationName(locationName, listener, tag, mTaskQueue));
	}

	public boolean asyncFromLocationName(String locationName, Coords lowerLeftCorner, Coords upperRightCorner, Listener listener, Object tag) {
		return mTaskQueue.add(new FromLocationName(locationName, listener, tag, mTaskQueue, lowerLeftCorner, upperRightCorner));
	}

	/**
	 * With no connectivity service the network is assumed present; otherwise there must be an
	 * active network that is connected.
	 */
	private boolean isNetworkAvailable() {
		boolean networkAvailable = true;
		if (mConnectivityManager != null) {
			NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}

		return networkAvailable;
	}

	private void handleGeocoderIOException(IOException e) {
		// Also moves the shared index, so instances created afterwards start from the new
		// geocoder.
		mGeocoder = nextGeocoder(mGeocoder.getClass());

		++sGeocoderSwitches;

		// Reports on the 1st, 201st and 401st switch and so on: one message per 200 switches.
		if (sGeocoderSwitches % 200 == 1) {
			BugSenseHandler.sendExceptionMessage("GeoCoder switches", Integer.toString(sGeocoderSwitches), e);
		}

		// Short pause on the worker thread before the retry; an interrupt only ends the pause
		// early.
		try {
			Thread.sleep(300);
		} catch (InterruptedException ignore) {
		}
	}

	/**
	 * Hears, on the main looper, what a lookup found: null when every geocoder failed.
	 */
	public interface Listener {
		void onAddressFromLocation(Address address, Coords location, Object tag);

		void onAddressFromLocationName(List<Address> addresses, String name, Object tag);
	}

	/**
	 * Upper bound on the results each name search asks for.
	 */
	static final int MAX_NAME_RESULTS = 10;

	/**
	 * Runs its tasks one at a time on its own thread and reports each on the main looper.
	 */
	class TaskQueue {
		private final LinkedList<Task> mTasks = new LinkedList<Task>();
		private final Handler mMainHandler = new Handler(Looper.getMainLooper());
		/**
		 * Guarded by mTasks; it is true while a worker thread is draining the queue.
		 */
		private boolean mRunning = false;

		/**
		 * Without a network the task is dropped and false returned.
		 */
		boolean add(Task task) {
			if (!isNetworkAvailable())
				return false;
			// add sets mRunning under the same lock that runTasks uses to clear it. A task added
			// just as the worker finds the queue empty is therefore either polled by that worker
			// or starts a new one.
			synchronized (mTasks) {
				mTasks.add(task);
				if (!mRunning) {
					mRunning = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							runTasks();
						}
					}, "AsyncGeocoder").start();
				}
			}
			return true;
		}

		private void runTasks() {
			while (true) {
				final Task task;
				synchronized (mTasks) {
					task = mTasks.poll();
					if (task == null) {
						// Cleared while the lock is still held, so the next add starts a fresh
						// worker.
						mRunning = false;
						return;
					}
				}
				// Runs outside the lock, so add is not blocked during the network calls.
				task.run();
			}
		}

		void post(Runnable report) {
			mMainHandler.post(report);
		}
	}

	/**
	 * A lookup. A geocoder that throws an IOException or gives no answer (null) is replaced by the next in the
	 * rotation and the lookup tried again, once per geocoder at most.
	 */
	abstract class Task implements Runnable {
		final Listener mListener;
		final Object mTag;
		final TaskQueue mQueue;

		Task(Listener listener, Object tag, TaskQueue queue) {
			mListener = listener;
			mTag = tag;
			mQueue = queue;
		}

		abstract List<Address> lookup(GeocoderBase geocoder) throws IOException;

		abstract void report(List<Address> addresses);

		@Override
		public void run() {
			List<Address> addresses = null;
			// At most one try per entry in the rotation, so four by default, with a geocoder
			// switch after each failure. If every try fails, addresses stays null and null is
			// reported.
			for (int tries = 0; tries < sGeocoders.length && addresses == null; tries++) {
				try {
					addresses = lookup(mGeocoder);
					if (addresses == null)
						throw new IOException(mGeocoder.getClass().getSimpleName() + " gave no answer");
				} catch (IOException e) {
					handleGeocoderIOException(e);
				}
			}
			final List<Address> found = addresses;
			mQueue.post(new Runnable() {
				@Override
				public void run() {
					report(found);
				}
			});
		}
	}

	class FromLocation extends Task {
		final Coords mLocation;

		FromLocation(Coords location, Listener listener, Object tag, TaskQueue queue) {
			super(listener, tag, queue);
			mLocation = location;
		}

		@Override
		List<Address> lookup(GeocoderBase geocoder) throws IOException {
			// Asks for one result, since report uses only the first.
			return geocoder.getFromLocation(mLocation.lat, mLocation.lon, 1);
		}

		@Override
		void report(List<Address> addresses) {
			// An empty list and null (every geocoder failed) both reach the listener as a null
			// address.
			Address address = (addresses == null || addresses.isEmpty()) ? null : sLocationAddressProcessor.process(addresses.get(0));
			mListener.onAddressFromLocation(address, mLocation, mTag);
		}
	}

	class FromLocationName extends Task {
		final String mLocationName;
		final Coords mLowerLeftCorner;
		final Coords mUpperRightCorner;

		FromLocationName(String locationName, Listener listener, Object tag, TaskQueue queue) {
			this(locationName, listener, tag, queue, null, null);
		}

		FromLocationName(String locationName, Listener listener, Object tag, TaskQueue queue, Coords lowerLeftCorner, Coords upperRightCorner) {
			super(listener, tag, queue);
			mLocationName = locationName;
			mLowerLeftCorner = lowerLeftCorner;
			mUpperRightCorner = upperRightCorner;
		}

		@Override
		List<Address> lookup(GeocoderBase geocoder) throws IOException {
			// Unless both corners were given, the unbounded search is used.
			if (mLowerLeftCorner == null || mUpperRightCorner == null)
				return geocoder.getFromLocationName(mLocationName, MAX_NAME_RESULTS);
			return geocoder.getFromLocationName(mLocationName, MAX_NAME_RESULTS, mLowerLeftCorner.lat, mLowerLeftCorner.lon,
					mUpperRightCorner.lat, mUpperRightCorner.lon);
		}

		@Override
		void report(List<Address> addresses) {
			// The list is passed on as it came, so it may be null or empty.
			mListener.onAddressFromLocationName(addresses, mLocationName, mTag);
		}
	}
}
