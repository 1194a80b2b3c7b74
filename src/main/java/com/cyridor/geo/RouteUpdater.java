package com.cyridor.geo;

import android.location.Address;
import android.os.Handler;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.Route;
import com.cyridor.geo.service.RouteService;
import com.cyridor.web.JSONResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the route's from and to points, looks up their addresses, and notifies subscribers.
 */
public class RouteUpdater implements AsyncGeocoder$Listener {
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
	
	public JSONResponseListener mRouteResponseHandler = new RouteUpdater$1(this);
	
	RouteService mRouteService;
	Route mRoute = new Route();
	AsyncGeocoder mGeoCoder;
	int mRouteUpdateTicket = 0;
	int mRouteState = STATE_INVALID;
	RouteUpdater$PointTracker mFromTracker = new RouteUpdater$PointTracker(this);
	RouteUpdater$PointTracker mToTracker = new RouteUpdater$PointTracker(this);
	
	/**
	 * A Handler created with no Looper argument binds to the constructing thread, so RouteUpdater
	 * must be built on a Looper thread, and mChecker runs there.
	 */
	Handler mHandler = new Handler();
	boolean mRunningTimmer = false;
	Runnable mChecker = new RouteUpdater$2(this);
	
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
	
	ArrayList<RouteUpdater$RouteUpdateListener> mListeners = new ArrayList<RouteUpdater$RouteUpdateListener>();
	
	/**
	 * Subscribing the same listener twice has no effect.
	 */
	public void subscribe(RouteUpdater$RouteUpdateListener listener){
		if( !mListeners.contains(listener) )
			mListeners.add(listener);
	}
	
	public void unsubscribe(RouteUpdater$RouteUpdateListener listener){
		mListeners.remove(listener);
	}
	
	/**
	 * Listeners must not subscribe or unsubscribe from inside this callback, because changing the
	 * list while iterating throws ConcurrentModificationException.
	 */
	final void notifyRouteEvent(int event) {
		for( RouteUpdater$RouteUpdateListener listener : mListeners )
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
		int pointType = iarr[1].intValue();
		
		RouteUpdater$PointTracker tracker = pointType == POINTTYPE_FROM ? mFromTracker : mToTracker;

		// A result whose ticket is no longer valid for the tracker is ignored.
		if( tracker.isAddressTicketValid(iarr[0]) ) {
			tracker.setAddress(add);
			if( pointType == POINTTYPE_FROM ) {
				// Listeners are notified before mFromText or mToText is updated, so during the
				// callback the route text is still the previous one.
				notifyRouteEvent(ROUTEEVENT_FROM_ADDRESS_UPDATED);
				mRoute.mFromText = Geo.stringifyLocalAddress(add,", ");
			} else {
				notifyRouteEvent(ROUTEEVENT_TO_ADDRESS_UPDATED);
				mRoute.mToText = Geo.stringifyLocalAddress(add,", ");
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
}
