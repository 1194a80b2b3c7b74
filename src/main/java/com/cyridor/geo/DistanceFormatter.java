package com.cyridor.geo;

public class DistanceFormatter {
	public static LENGTH_UNIT BASE_UNIT = LENGTH_UNIT.METRIC;

	/**
	 * Any name other than "imperial", in any letter case, selects metric. A null name throws.
	 */
	public static void setBaseUnitSystem(String sysName) {
		if (sysName.equalsIgnoreCase(LENGTH_UNIT.IMPERIAL.name()))
			BASE_UNIT = LENGTH_UNIT.IMPERIAL;
		else
			BASE_UNIT = LENGTH_UNIT.METRIC;
	}

	/*
	 * Generates a somewhat human readable version of a distance:
	 * Less than 1 large unit: 		whole small units, e.g. 202 m 	/ 202 y
	 * Less than 100 large units: 	one decimal, e.g. 2.5 km 	/ 2.5 mi
	 * Otherwise: 					whole large units, e.g. 202 km 	/ 202 mi
	 */
	public static String distanceToString(double meters) {
		// Tries the large unit first and falls back to the small unit below 1. For example, 2500 m
		// is 2.5 km and prints "2.5 km", while 202 m is 0.202 km and prints "202 m".
		double dist = BASE_UNIT.convertMeters(meters, 1);
		int type = 1;
		if (dist < 1) {
			dist = BASE_UNIT.convertMeters(meters, 0);
			type = 0;
		}
		return (dist < 100 && type != 0) ? String.format("%.1f %s", dist, BASE_UNIT.mShortNames[1]) : String.format("%.0f %s", dist, BASE_UNIT.mShortNames[type]);
	}

	/**
	 * Always uses the large unit and prints no unit name, with one decimal below 100.
	 */
	public static String distanceToLargestUnitString(double meters) {
		double dist = BASE_UNIT.convertMeters(meters, 1);
		return (dist < 100) ? String.format("%.1f", dist) : String.format("%.0f", dist);
	}

	public static String getDistanceUnitString() {
		return BASE_UNIT.mShortNames[1];
	}

	public enum LENGTH_UNIT {
		METRIC (new double[]{ 1, 1/1000.0 }, new String[]{ "m", "km" }),
		IMPERIAL(new double[]{ 1.0936133, 0.0006215040397762585 }, new String[]{ "y", "mi" });
	
		/**
		 * Level 0 is the small unit and level 1 the large one. mFactors and mShortNames share the same
		 * indexes, and any other level throws.
		 */
		public final double convertMeters(double m, int level) {
			return m * mFactors[level];
		}
	
		public final double[] mFactors;
		public final String[] mShortNames;

		LENGTH_UNIT(double[] factors, String[] names) {
			mFactors = factors;
			mShortNames = names;
		};
	}
}
