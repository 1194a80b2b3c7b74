/*
 * Driver and company discount rates, stored as fractions of the fare and carried in JSON as
 * integer thousandths.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class Discounts implements JSONAble
{
    public static final String JS_COMPANY = "company";
    public static final String JS_DRIVER = "driver";

    public float mDriver = 0.0f;
    public float mCompany = 0.0f;

    public Discounts()
    {
    }

    public Discounts(JSONObject jo)
    {
        fromJSON(jo);
    }

    /**
     * optInt gives 0 for a missing key, and 125 becomes 0.125. jo must not be null.
     */
    public void fromJSON(JSONObject jo)
    {
        this.mDriver = (float) jo.optInt(JS_DRIVER) / 1000.0f;
        this.mCompany = (float) jo.optInt(JS_COMPANY) / 1000.0f;
    }

    /**
     * Scales back to thousandths, truncating any remainder.
     */
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jo = new JSONObject();
        jo.put(JS_DRIVER, (int) (this.mDriver * 1000.0f));
        jo.put(JS_COMPANY, (int) (this.mCompany * 1000.0f));
        return jo;
    }

    public boolean hasDiscount()
    {
        return ((this.mDriver != 0.0f) || (this.mCompany != 0.0f));
    }

    /**
     * The rates are added before scaling: 0.1 and 0.05 on a fare of 20 give 3.
     */
    public float getTotalDiscount(float fare)
    {
        return (this.mDriver + this.mCompany) * fare;
    }

    public float getDriverDiscount(float fare)
    {
        return this.mDriver * fare;
    }

    public float getCompanyDiscount(float fare)
    {
        return this.mCompany * fare;
    }
}
