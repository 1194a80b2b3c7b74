/*
 * Holds one shift's id, name and start and end offsets, converting the offsets between whole
 * minutes in JSON and ms in memory.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseShiftInfo {

    public static final String JS_ID = "id", JS_START = "s", JS_END = "e", JS_NAME = "n";

    public int mShiftId = 0, mTraceId;
    public long mStart = 0, mEnd = 0; // ms
    public String mName = "";

    public BaseShiftInfo() {

    }

    /**
     * id and name are required; s and e are minutes, so 90 becomes 5400000 ms.
     */
    public void fromJSON(JSONObject js_shift) throws JSONException {
        mShiftId = js_shift.getInt(JS_ID);
        mStart = js_shift.optLong(JS_START) * 60 * 1000;
        mEnd = js_shift.optLong(JS_END) * 60 * 1000;
        mName = js_shift.getString(JS_NAME);
    }

    /**
     * Integer division drops any sub-minute part, and mTraceId is not written.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject js_obj = new JSONObject();
            js_obj.put(JS_ID, mShiftId);
            js_obj.put(JS_NAME, mName);
            js_obj.put(JS_START, mStart/(60 * 1000));
            js_obj.put(JS_END, mEnd/(60 * 1000));
        return js_obj;
    }
}
