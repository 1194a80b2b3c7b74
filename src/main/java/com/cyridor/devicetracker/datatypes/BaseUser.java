/*
 * Holds a user's identity, contact details, role bits, linked vehicle, options and free-form data,
 * and converts them to and from a flat JSON object keyed by the JS_* constants.
 */
package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUser {

    public static final String JS_ID = "id", JS_COMPANYID = "cid", JS_VEHICLEID = "vid", JS_ROLES = "roles", JS_USERNAME = "username", JS_PASSWORD = "pwd",
            JS_EMAIL = "email", JS_FIRSTNAME = "first_name", JS_LASTNAME = "last_name", JS_PHONENUMBER = "phone_number",
            JS_AVATAR = "avatar", JS_OPTIONS = "options", JS_DATA = "data";

    public long mId;
    public int mCompanyId;
    public int mVehicleId = 0;
    public String mUsername;
    public String mEmail;
    public String mFirstName;
    public String mLastName;
    public String mPhoneNumber;
    public String mAvatar;
    public int mRoles = 0;
    public JSONObject mJSONOptions = new JSONObject();
    public JSONObject mData = new JSONObject();

    public BaseUser() {

    }

    /**
     * Throws when cid, roles, first_name, last_name, phone_number or options is missing. The other
     * keys fall back to 0 or empty strings, and a missing data object becomes an empty one, so
     * this method never leaves mData null.
     */
    public void fromJSON(JSONObject js_in) throws JSONException {
        mId = js_in.optLong(JS_ID);
        mCompanyId = js_in.getInt(JS_COMPANYID);
        mVehicleId = js_in.optInt(JS_VEHICLEID);
        mRoles = js_in.getInt(JS_ROLES);
        mUsername = js_in.optString(JS_USERNAME);
        mEmail = js_in.optString(JS_EMAIL);
        mFirstName = js_in.getString(JS_FIRSTNAME);
        mLastName = js_in.getString(JS_LASTNAME);
        mPhoneNumber = js_in.getString(JS_PHONENUMBER);
        mAvatar = js_in.optString(JS_AVATAR);
        mJSONOptions = js_in.getJSONObject(JS_OPTIONS);
        mData = js_in.optJSONObject(JS_DATA);
        mData = (mData != null ? mData : new JSONObject());
    }

    /**
     * Writes each field back under the key fromJSON reads it from; the avatar goes through putOpt,
     * so a null avatar adds no key.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject js_out = new JSONObject();
        js_out.put(JS_ID, mId);
        js_out.put(JS_COMPANYID, mCompanyId);
        js_out.put(JS_VEHICLEID, mVehicleId);
        js_out.put(JS_ROLES, mRoles);
        js_out.put(JS_EMAIL, mEmail);
        js_out.put(JS_USERNAME, mUsername);
        js_out.put(JS_FIRSTNAME, mFirstName);
        js_out.put(JS_LASTNAME, mLastName);
        js_out.put(JS_PHONENUMBER, mPhoneNumber);
        js_out.putOpt(JS_AVATAR, mAvatar);
        js_out.put(JS_OPTIONS, mJSONOptions);
        js_out.put(JS_DATA, mData);
        return js_out;
    }
}
