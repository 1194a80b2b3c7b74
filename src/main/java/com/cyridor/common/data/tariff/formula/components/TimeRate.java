package com.cyridor.common.data.tariff.formula.components;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON-mapped rate per time. When a key is missing, the rate is 0 and "per" is 1.
 */
public class TimeRate {
    @JsonProperty("rate")
    public float mRate = 0.0f;
    @JsonProperty("per")
    public float mPerTime = 1.0f;
}
