package com.cyridor.datatypes;

import org.json.JSONObject;

/**
 * The fare quoted for a ride, as the "fare" tag of a job carries it. mType 0 is an estimate.
 */
public class RideFare {
    public int mType = 0;
    public float mPrice = 0f;
    public String mCurrency = "";

    /**
     * Returns null for a null object; missing keys keep the defaults.
     */
    public static RideFare createFromJSON(JSONObject js) {
        if (js == null)
            return null;
        RideFare fare = new RideFare();
        fare.mType = js.optInt("type", 0);
        fare.mPrice = (float) js.optDouble("price", 0);
        fare.mCurrency = js.optString("currency", "");
        return fare;
    }
}
