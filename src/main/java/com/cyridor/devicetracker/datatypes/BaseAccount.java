package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A billing account a client may book on, held with one company (its dispatch id). It can be billed while it is active
 * and not expired (expires 0: never).
 */
public class BaseAccount {
    public static final String JS_ID = "id", JS_COMPANYID = "company_id", JS_NAME = "name", JS_ACTIVE = "active", JS_EXPIRES = "expires";

    public int mId = 0;
    public int mCompanyId;
    public String mName;
    public boolean mActive;
    public long mExpires;

    public void fromJSON(JSONObject js_in) throws JSONException {
        mId = js_in.getInt(JS_ID);
        mCompanyId = js_in.getInt(JS_COMPANYID);
        mName = js_in.optString(JS_NAME);
        mActive = js_in.optBoolean(JS_ACTIVE, true);
        mExpires = js_in.optLong(JS_EXPIRES);
    }

    public boolean isValid() {
        return mActive && (mExpires == 0 || mExpires > System.currentTimeMillis());
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject js = new JSONObject();
        js.put(JS_ID, mId);
        return js;
    }
}
