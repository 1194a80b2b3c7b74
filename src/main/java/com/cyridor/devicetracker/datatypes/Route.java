package com.cyridor.devicetracker.datatypes;

import java.util.ArrayList;

/**
 * TEMPORARY (issue 3): only the fields com.cyridor.geo uses; the full Route comes with issue 2.
 */
public class Route {
	public Coords mFrom;
	public Coords mTo;
	public String mFromText;
	public String mToText;
	public ArrayList<Coords> mRoutePoints;
	public float mDistance;
	public int mEstDuration;

	public Route() {
	}
}
