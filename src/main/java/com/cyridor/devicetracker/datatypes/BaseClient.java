package com.cyridor.devicetracker.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client's profile: a user with the country the card gateways ask for.
 */
public class BaseClient extends BaseUser {
    public static final String JS_COUNTRY = "country";

    public String mCountry = "";

    /**
     * First and last name with one space between; a missing part is left out.
     */
    public String getFullName() {
        String first = (mFirstName != null ? mFirstName : "");
        String last = (mLastName != null ? mLastName : "");
        return (first + " " + last).trim();
    }

    @Override
    public void fromJSON(JSONObject js_in) throws JSONException {
        super.fromJSON(js_in);
        mCountry = js_in.optString(JS_COUNTRY, "");
    }
}
