package com.cyridor.geo.service;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.web.JSONResponseListener;

/**
 * Computes a route between two points; the answer reaches the listener with the tag given.
 */
public interface RouteService {
	void getRoute(Coords from, Coords to, JSONResponseListener listener, Object tag);
}
