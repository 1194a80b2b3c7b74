/*
 * Distance-based tariff rate component, mapped by Jackson to the JSON keys rate, per and for_.
 */
package com.cyridor.common.data.tariff.formula.components;

import org.codehaus.jackson.annotate.JsonProperty;

public class DistanceRate {
    @JsonProperty("rate")
    public float mRate = 0.0f;
    @JsonProperty("per")
    public float mPerDistance = 1.0f;
    @JsonProperty("for_")
    public float mForDistance = 0.0f;
}
