package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A type read from and written to the backend's JSON.
 */
public interface JSONAble {
    public void fromJSON(JSONObject json) throws JSONException;

    public JSONObject toJSON() throws JSONException;
}
