package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A billing account a client may book on.
 */
public class BaseAccount {
    public static final String JS_ID = "id";

    public int mId = 0;

    public JSONObject toJSON() throws JSONException {
        JSONObject js = new JSONObject();
        js.put(JS_ID, mId);
        return js;
    }
}
