/*
 * Computes a metered fare. A start price covers the initial distance and time, and distance beyond
 * that is charged through the distance rates in list order. Time past the initial time is charged
 * at the wait rate, and the time rate is added for the share of moving time that matches the share
 * of distance beyond the initial distance. isTripValid rejects a trip with no distance or no
 * moving time when the matching rate is nonzero, checking only the first distance rate.
 */
package com.cyridor.common.data.tariff.formula;

import com.cyridor.common.data.tariff.formula.components.DistanceRate;
import com.cyridor.common.data.tariff.formula.components.TimeRate;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class StandardMeteredFormula extends TariffFormula {
    public static final String JS_DISTANCERATES = "drates";

    @JsonProperty("idistance")
    public float mInitialDistance;
    @JsonProperty("itime")
    public float mInitialTime;
    @JsonProperty("iprice")
    public float mInitialPrice;

    @JsonProperty("drates")
    public ArrayList<DistanceRate> mDistanceRates;

    @JsonProperty("trate")
    public TimeRate mTimeRate;

    @JsonProperty("wrate")
    public TimeRate mWaitRate;

    public StandardMeteredFormula() {
        mInitialDistance = 0f;
        mInitialTime = 0f;
        mInitialPrice = 0f;

        mDistanceRates = new ArrayList<DistanceRate>();
    }

    @Override
    public boolean isTripValid(final float distance, final float movingTime) {
        if (!(distance > 0f) && (mDistanceRates.size() > 0) && (mDistanceRates.get(0).mRate != 0f)) {
            return false;
        }
        if (!(movingTime > 0f) && (mTimeRate.mRate != 0f)) {
            return false;
        }
        return true;
    }

    @Override
    public float getFare(float movingDistance, float movingTime, float totalTime) {
        float totalPrice = mInitialPrice;
        float addedDistance = movingDistance - mInitialDistance;
        float waitingTime = totalTime - mInitialTime;

        final float waitingPortion;

        // With moving distance 5 and initial distance 2 the portion is 0.6; below 0.01 the whole
        // moving time counts, avoiding division by a near-zero distance.
        if (movingDistance > 0.01f)
            waitingPortion = Math.max(addedDistance, 0f) / movingDistance;
        else
            waitingPortion = 1f;

        for (int rateIndex = 0; (rateIndex < mDistanceRates.size()) && (addedDistance > 0f); ++rateIndex) {
            final DistanceRate rate = mDistanceRates.get(rateIndex);
            float rateDistance = addedDistance;
            // A tier with mForDistance of zero or less takes all remaining distance; 5 extra units
            // over tiers of 2 and 0 charge 2 at the first rate and 3 at the second.
            if (rate.mForDistance > 0f) {
                rateDistance = Math.min(addedDistance, rate.mForDistance);
            }
            totalPrice = totalPrice + rate.mRate * (rateDistance / rate.mPerDistance);
            addedDistance -= rateDistance;
        }

        totalPrice = totalPrice + mWaitRate.mRate * (waitingTime / mWaitRate.mPerTime);
        totalPrice = totalPrice + mTimeRate.mRate * ((waitingPortion * movingTime) / mTimeRate.mPerTime);

        return totalPrice;
    }
}
