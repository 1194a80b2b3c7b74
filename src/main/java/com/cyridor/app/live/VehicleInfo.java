package com.cyridor.app.live;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vehicle on the road as the dispatch backend shows it live: its ids, company and provider, its tags (capacity,
 * type, color) and its driver.
 */
public class VehicleInfo {
    public int mUid;
    public int mVehicleId;
    public int mCompanyId;
    public int mProviderIdx;
    public String mNum;
    public String mCallsign;
    public JSONObject mTags;
    public Driver mDriver;

    public static class Driver {
        public String mFirstName;
        public String mLastName;

        public String getFullDriverName() {
            return mFirstName + " " + mLastName;
        }

        /** The first name and the last name's initial. */
        public String getShortDriverName() {
            return mFirstName + " " + mLastName.charAt(0) + ".";
        }
    }

    public long getProviderId() {
        return mProviderIdx;
    }

    public void fromJSON(JSONObject js) throws JSONException {
        mUid = js.getInt("uid");
        mVehicleId = js.getInt("vehicle_id");
        mCompanyId = js.getInt("company_id");
        mProviderIdx = js.getInt("provider_idx");
        mNum = js.optString("num");
        mCallsign = js.optString("callsign", null);
        mTags = js.optJSONObject("tags") != null ? js.getJSONObject("tags") : new JSONObject();
        JSONObject driver = js.optJSONObject("driver");
        if (driver != null) {
            mDriver = new Driver();
            mDriver.mFirstName = driver.getString("first_name");
            mDriver.mLastName = driver.getString("last_name");
        }
    }
}
