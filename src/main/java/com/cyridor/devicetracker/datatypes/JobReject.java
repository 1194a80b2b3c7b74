package com.cyridor.devicetracker.datatypes;

import org.json.JSONArray;

/**
 * A vehicle's rejection of a job and its reason; a reason of 0 means not rejected.
 */
public class JobReject {
    public int mVehicleId;
    public byte mReason;

    public JobReject(int vehicleId, byte reason) {
        mVehicleId = vehicleId;
        mReason = reason;
    }

    /**
     * Written as [vehicle, reason].
     */
    public JSONArray toJSONArray() {
        JSONArray ja = new JSONArray();
        ja.put(mVehicleId);
        ja.put(mReason);
        return ja;
    }
}
