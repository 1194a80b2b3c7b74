package com.cyridor.geo;

import android.location.Address;
import android.os.Handler;
import android.os.SystemClock;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.Route;
import com.cyridor.geo.service.RouteService;
import com.cyridor.web.JSONResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the route's from and to points, looks up their addresses, and notifies subscribers.
 */
public class RouteUpdater implements AsyncGeocoder.Listener {
	public final static int ROUTEEVENT_UPDATED = 1;
	public final static int ROUTEEVENT_FROM_ADDRESS_UPDATED = 2;
	public final static int ROUTEEVENT_TO_ADDRESS_UPDATED = 3;
	public final static int ROUTEEVENT_FROM_ADDRESS_GETTING = 4;
	public final static int ROUTEEVENT_TO_ADDRESS_GETTING = 5;
	
	public final static int STATE_INVALID = 0;
	public final static int STATE_UPDATING = 1;
	public final static int STATE_VALID = 2;
	
	public final static int POINTTYPE_FROM = 0;
	public final static int POINTTYPE_TO = 1;
	
	public JSONResponseListener mRouteResponseHandler = new JSONResponseListener() {
		/**
		 * Reads the directions answer into the route: the points (the first step's start, then each step's end), the
		 * distance in meters and the duration in seconds, summed over the legs. An answer to an older request is
		 * ignored; any status but OK makes the route invalid.
		 */
		@Override
		public void onResponse(JSONObject response, Object tag) {
			if (!isRouteTicketValid(tag))
				return;
			try {
				if (!"OK".equals(response.getString("status")))
					throw new JSONException(response.getString("status"));
				ArrayList<Coords> points = new ArrayList<Coords>();
				float distance = 0f;
				int duration = 0;
				JSONArray legs = response.getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
				for (int i = 0; i < legs.length(); i++) {
					JSONObject leg = legs.getJSONObject(i);
					distance += leg.getJSONObject("distance").getDouble("value");
					duration += leg.getJSONObject("duration").getInt("value");
					JSONArray steps = leg.getJSONArray("steps");
					for (int j = 0; j < steps.length(); j++) {
						if (points.isEmpty())
							points.add(toCoords(steps.getJSONObject(j).getJSONObject("start_location")));
						points.add(toCoords(steps.getJSONObject(j).getJSONObject("end_location")));
					}
				}
				mRoute.mRoutePoints.clear();
				mRoute.mRoutePoints.addAll(points);
				mRoute.mDistance = distance;
				mRoute.mEstDuration = duration;
				mRouteState = STATE_VALID;
			} catch (JSONException e) {
				invalidateRoute();
			}
			notifyRouteEvent(ROUTEEVENT_UPDATED);
		}

		@Override
		public void onFailure(Exception error, Object tag) {
			if (!isRouteTicketValid(tag))
				return;
			invalidateRoute();
			notifyRouteEvent(ROUTEEVENT_UPDATED);
		}
	};
	
	RouteService mRouteService;
	Route mRoute = new Route();
	AsyncGeocoder mGeoCoder;
	int mRouteUpdateTicket = 0;
	int mRouteState = STATE_INVALID;
	PointTracker mFromTracker = new PointTracker();
	PointTracker mToTracker = new PointTracker();
	
	/**
	 * A Handler created with no Looper argument binds to the constructing thread, so RouteUpdater
	 * must be built on a Looper thread, and mChecker runs there.
	 */
	Handler mHandler = new Handler();
	boolean mRunningTimmer = false;
	Runnable mChecker = new Runnable() {
		/**
		 * Waits until neither point has moved for 333 ms, then asks the geocoder for the address of each point that
		 * changed and the route service for the route between the two.
		 */
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			if (now - mFromTracker.mStamp < 333 || now - mToTracker.mStamp < 333) {
				mHandler.postDelayed(this, 333);
				return;
			}
			mRunningTimmer = false;
			boolean routeChanged = mFromTracker.requiresUpdate() || mToTracker.requiresUpdate();
			lookUpAddress(mFromTracker, POINTTYPE_FROM);
			lookUpAddress(mToTracker, POINTTYPE_TO);
			if (routeChanged) {
				++mRouteUpdateTicket;
				if (mFromTracker.mTarget != null && mToTracker.mTarget != null) {
					mRouteState = STATE_UPDATING;
					mRouteService.getRoute(mFromTracker.mTarget, mToTracker.mTarget, mRouteResponseHandler, mRouteUpdateTicket);
				} else {
					invalidateRoute();
					notifyRouteEvent(ROUTEEVENT_UPDATED);
				}
			}
		}
	};
	
	public RouteUpdater(RouteService routeService, AsyncGeocoder geoCoder){
		mRoute.mRoutePoints = new ArrayList<>();
		mRouteService = routeService;
		mGeoCoder = geoCoder;
	}
	
	public int getRouteState() {
		return mRouteState;
	}
	
	public Address getFromAddress() {
		return mFromTracker.mAddress;
	}

	public Address getToAddress() {
		return mToTracker.mAddress;
	}

	

	/**
	 * The flag keeps a second check from being posted while one is pending. Both trackers are
	 * stamped before the first check runs 333 ms later.
	 */
	final void runTimer() {
		if( !mRunningTimmer ) {
			mRunningTimmer = true;
			mFromTracker.stamp();
			mToTracker.stamp();
			mHandler.postDelayed(mChecker, 333);
		}
	}
	
	/**
	 * The route's endpoints mirror the trackers' targets, not the arguments themselves.
	 */
	public void updateCoords(Coords from, Coords to){
		mFromTracker.setTarget(from);
		mToTracker.setTarget(to);
		mRoute.mFrom = mFromTracker.mTarget;
		mRoute.mTo = mToTracker.mTarget;
		
		if( mFromTracker.requiresUpdate() || mToTracker.requiresUpdate() ) {
			runTimer();
		}
	}
	
	ArrayList<RouteUpdateListener> mListeners = new ArrayList<RouteUpdateListener>();
	
	/**
	 * Subscribing the same listener twice has no effect.
	 */
	public void subscribe(RouteUpdateListener listener){
		if( !mListeners.contains(listener) )
			mListeners.add(listener);
	}
	
	public void unsubscribe(RouteUpdateListener listener){
		mListeners.remove(listener);
	}
	
	/**
	 * Listeners must not subscribe or unsubscribe from inside this callback, because changing the
	 * list while iterating throws ConcurrentModificationException.
	 */
	final void notifyRouteEvent(int event) {
		for( RouteUpdateListener listener : mListeners )
			listener.onRouteUpdateEvent(event);
	}
	
	public Route getRoute(){
		return mRoute;
	}
	
	@Override
	public void onAddressFromLocation(Address add, Coords location,
			Object tag) {
		// tag holds { address ticket, point type }
		Integer[] iarr = (Integer[])tag;
		int pointType = iarr[1];
		
		PointTracker tracker = pointType == POINTTYPE_FROM ? mFromTracker : mToTracker;

		// A result whose ticket is no longer valid for the tracker is ignored.
		if( tracker.isAddressTicketValid(iarr[0]) ) {
			tracker.setAddress(add);
			if( pointType == POINTTYPE_FROM ) {
				// The route text is set before listeners are notified, so they read the new one.
				mRoute.mFromText = Geo.stringifyLocalAddress(add,", ");
				notifyRouteEvent(ROUTEEVENT_FROM_ADDRESS_UPDATED);
			} else {
				mRoute.mToText = Geo.stringifyLocalAddress(add,", ");
				notifyRouteEvent(ROUTEEVENT_TO_ADDRESS_UPDATED);
			}
		}
	}

	/**
	 * Name lookups are ignored by this listener.
	 */
	@Override
	public void onAddressFromLocationName(List<Address> addresses, String name,
			Object tag) {
		
	}

	void lookUpAddress(PointTracker tracker, int pointType) {
		if (!tracker.requiresUpdate())
			return;
		int ticket = tracker.startUpdate();
		if (tracker.mTarget != null) {
			notifyRouteEvent(pointType == POINTTYPE_FROM ? ROUTEEVENT_FROM_ADDRESS_GETTING : ROUTEEVENT_TO_ADDRESS_GETTING);
			mGeoCoder.asyncFromLocation(tracker.mTarget, this, new Integer[] { ticket, pointType });
		}
	}

	boolean isRouteTicketValid(Object tag) {
		return tag instanceof Integer && (Integer) tag == mRouteUpdateTicket;
	}

	void invalidateRoute() {
		mRoute.mRoutePoints.clear();
		mRoute.mDistance = 0f;
		mRoute.mEstDuration = 0;
		mRouteState = STATE_INVALID;
	}

	static Coords toCoords(JSONObject location) throws JSONException {
		return new Coords(location.getDouble("lng"), location.getDouble("lat"));
	}

	public interface RouteUpdateListener {
		void onRouteUpdateEvent(int event);
	}

	/**
	 * Follows one end of the route: its target, when the target last changed, the target last looked up and the
	 * address found for it. Each lookup gets a new ticket, so the answer to an older one can be told apart.
	 */
	class PointTracker {
		Coords mTarget;
		Coords mUpdated;
		Address mAddress;
		long mStamp;
		int mAddressTicket = 0;

		void stamp() {
			mStamp = SystemClock.uptimeMillis();
		}

		/**
		 * A null or unset (0,0) point clears the target. The target is a copy of the point.
		 */
		void setTarget(Coords target) {
			Coords copy = (target != null && target.isValid()) ? new Coords(target) : null;
			if (!same(copy, mTarget)) {
				mTarget = copy;
				stamp();
			}
		}

		boolean requiresUpdate() {
			return !same(mTarget, mUpdated);
		}

		int startUpdate() {
			mUpdated = mTarget;
			mAddress = null;
			return ++mAddressTicket;
		}

		boolean isAddressTicketValid(Integer ticket) {
			return ticket != null && ticket == mAddressTicket;
		}

		void setAddress(Address address) {
			mAddress = address;
		}

		private boolean same(Coords a, Coords b) {
			return a == null ? b == null : (b != null && a.equalTo(b));
		}
	}
}
