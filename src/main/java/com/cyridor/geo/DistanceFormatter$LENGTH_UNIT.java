package com.cyridor.geo;

public enum DistanceFormatter$LENGTH_UNIT {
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

	DistanceFormatter$LENGTH_UNIT(double[] factors, String[] names) {
		mFactors = factors;
		mShortNames = names;
	};
}
