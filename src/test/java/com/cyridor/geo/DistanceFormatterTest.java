/*
 * Checks how distances in metres become text under the metric and imperial settings, with the US
 * locale fixed so the decimal separator is a dot.
 */
package com.cyridor.geo;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class DistanceFormatterTest {
    final Locale locale = Locale.getDefault();

    /**
     * The default locale and the unit system are global, so both are put back after each test;
     * otherwise later tests would see US or imperial output.
     */
    @After
    public void restore() {
        Locale.setDefault(locale);
        DistanceFormatter.setBaseUnitSystem("metric");
    }

    @Test
    public void formatsMetricAndImperial() {
        Locale.setDefault(Locale.US);
        DistanceFormatter.setBaseUnitSystem("metric");
        assertEquals("202 m", DistanceFormatter.distanceToString(202));
        assertEquals("2.5 km", DistanceFormatter.distanceToString(2500));
        assertEquals("250 km", DistanceFormatter.distanceToString(250000));
        assertEquals("2.5", DistanceFormatter.distanceToLargestUnitString(2500));

        // The capitalised name still switches the formatter to miles.
        DistanceFormatter.setBaseUnitSystem("Imperial");
        assertEquals("mi", DistanceFormatter.getDistanceUnitString());
        assertEquals("1.0 mi", DistanceFormatter.distanceToString(1609.344));
        // 100 m is 100 / 0.9144 = 109.36 yards, shown whole as 109.
        assertEquals("109 y", DistanceFormatter.distanceToString(100));
    }
}
