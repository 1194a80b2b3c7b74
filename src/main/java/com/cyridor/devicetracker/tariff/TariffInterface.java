package com.cyridor.devicetracker.tariff;

/**
 * Prices a trip from its moving distance and times.
 */
public interface TariffInterface {
    public boolean isTripValid(float distance, float movingTime);

    public float getFare(float movingDistance, float movingTime, float totalTime);
}
