/*
 * Flags choosing which parts of a job offer to hide, carried in JSON as 0 or 1 integers; toJSON
 * always writes all seven keys.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class JobOfferOptions  implements JSONAble
{
    public static final String JS_HIDE_PICKUP = "hide_from";
    public static final String JS_HIDE_PICKUP_ZONE = "hide_from_zone";
    public static final String JS_HIDE_DROPOFF = "hide_to";
    public static final String JS_HIDE_DROPOFF_ZONE = "hide_to_zone";
    public static final String JS_HIDE_PASSENGER = "hide_passenger";
    public static final String JS_HIDE_EXTRA_INFO = "hide_extra_info";
    public static final String JS_HIDE_FARE = "hide_fare";

    public boolean mHidePickupAddress = false;
    public boolean mHidePickupZone = false;
    public boolean mHideDropoffAddress = false;
    public boolean mHideDropoffZone = false;
    public boolean mHidePassenger = false;
    public boolean mHideExtraInfo = false;
    public boolean mHideFare = false;

    /**
     * Absent keys are handled differently: the two address flags keep their current values, the
     * zone, passenger and extra-info flags reset to false, and the fare flag becomes true. Any
     * nonzero value counts as set. jo must not be null.
     */
    @Override
    public void fromJSON(JSONObject jo)
    {
        this.mHidePickupAddress = (jo.optInt(JS_HIDE_PICKUP, (this.mHidePickupAddress ? 1 : 0)) != 0);
        this.mHideDropoffAddress = (jo.optInt(JS_HIDE_DROPOFF, (this.mHideDropoffAddress ? 1 : 0)) != 0);
        this.mHidePickupZone = (jo.optInt(JS_HIDE_PICKUP_ZONE, 0) != 0);
        this.mHideDropoffZone = (jo.optInt(JS_HIDE_DROPOFF_ZONE, 0) != 0);
        this.mHidePassenger = (jo.optInt(JS_HIDE_PASSENGER, 0) != 0);
        this.mHideExtraInfo = (jo.optInt(JS_HIDE_EXTRA_INFO, 0) != 0);
        // A message lacking hide_fare therefore hides the fare, although the field starts as
        // false.
        this.mHideFare = (jo.optInt(JS_HIDE_FARE, 1) != 0);

    }

    /**
     * Writes booleans as 1 or 0, so fromJSON's nonzero test reads them back unchanged.
     */
    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jo = new JSONObject();
        jo.put(JS_HIDE_PICKUP, (this.mHidePickupAddress ? 1 : 0));
        jo.put(JS_HIDE_DROPOFF, (this.mHideDropoffAddress ? 1 : 0));
        jo.put(JS_HIDE_PICKUP_ZONE, (this.mHidePickupZone ? 1 : 0));
        jo.put(JS_HIDE_DROPOFF_ZONE, (this.mHideDropoffZone ? 1 : 0));
        jo.put(JS_HIDE_PASSENGER, (this.mHidePassenger ? 1 : 0));
        jo.put(JS_HIDE_EXTRA_INFO, (this.mHideExtraInfo ? 1 : 0));
        jo.put(JS_HIDE_FARE, (this.mHideFare ? 1 : 0));
        return jo;
    }
}
