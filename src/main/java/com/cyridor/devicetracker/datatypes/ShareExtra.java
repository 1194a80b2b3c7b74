package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared-ride terms of a job, kept in the job's "share" block. Times are in ms; the texts are as
 * the app shows them.
 */
public class ShareExtra implements JSONAble {
    public static final String JS_SHARE = "share", JS_SHARED = "shared", JS_ONLY_WOMEN = "only_women",
            JS_VERIFY_COMPANIONS = "verify_companions", JS_MAX_COMPANIONS = "max_companions",
            JS_EARLIEST_PICKUP = "earliest_pickup", JS_LATEST_ARRIVAL = "latest_arrival",
            JS_EARLIEST_PICKUP_TEXT = "earliest_pickup_text", JS_LATEST_ARRIVAL_TEXT = "latest_arrival_text";

    /**
     * Set when a job read from JSON has a share block that marks it shared.
     */
    public boolean isSharedJob = false;
    public boolean mIsShared = false;
    public boolean mOnlyWomen = false;
    public boolean mVeriyCompanions = false;
    public int mMaxCompanions = 0;
    public long mEarliestPickup = 0;
    public long mLatestArrival = 0;
    public String mEarliestPickupText = "";
    public String mLatestArrivalText = "";

    public ShareExtra() {
    }

    /**
     * Reads the share block of a job's JSON, if it has one.
     */
    public ShareExtra(JSONObject job) {
        JSONObject js = job.optJSONObject(JS_SHARE);
        if (js != null) {
            fromJSON(js);
            isSharedJob = mIsShared;
        }
    }

    @Override
    public void fromJSON(JSONObject js) {
        mIsShared = js.optBoolean(JS_SHARED);
        mOnlyWomen = js.optBoolean(JS_ONLY_WOMEN);
        mVeriyCompanions = js.optBoolean(JS_VERIFY_COMPANIONS);
        mMaxCompanions = js.optInt(JS_MAX_COMPANIONS);
        mEarliestPickup = js.optLong(JS_EARLIEST_PICKUP);
        mLatestArrival = js.optLong(JS_LATEST_ARRIVAL);
        mEarliestPickupText = js.optString(JS_EARLIEST_PICKUP_TEXT, "");
        mLatestArrivalText = js.optString(JS_LATEST_ARRIVAL_TEXT, "");
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject js = new JSONObject();
        js.put(JS_SHARED, mIsShared);
        js.put(JS_ONLY_WOMEN, mOnlyWomen);
        js.put(JS_VERIFY_COMPANIONS, mVeriyCompanions);
        js.put(JS_MAX_COMPANIONS, mMaxCompanions);
        js.put(JS_EARLIEST_PICKUP, mEarliestPickup);
        js.put(JS_LATEST_ARRIVAL, mLatestArrival);
        js.put(JS_EARLIEST_PICKUP_TEXT, mEarliestPickupText);
        js.put(JS_LATEST_ARRIVAL_TEXT, mLatestArrivalText);
        return js;
    }
}
