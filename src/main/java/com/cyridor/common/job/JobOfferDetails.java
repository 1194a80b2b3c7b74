/*
 * Represents one job offer sent to a driver: its offer type and sub-type, id, client, route,
 * extras, notes, source, expiry and scheduled pickup. Instances come either from one of two
 * field-by-field constructors or from a JSON object through fromJSON, and toJSON writes the same
 * keys back. Pickup time travels as seconds in JSON but is held here in milliseconds.
 */
package com.cyridor.common.job;

import com.cyridor.devicetracker.datatypes.BaseJob;
import com.cyridor.devicetracker.datatypes.JSONAble;
import com.cyridor.devicetracker.datatypes.Route;

import org.json.JSONException;
import org.json.JSONObject;

public class JobOfferDetails implements JSONAble {
    public static final String JS_OFFERID = "offerid";
    public static final String JS_OFFERTYPE = "offertype";
    public static final String JS_SUBTYPE = "sub_type";
    public static final String JS_CLIENT = "client";
    public static final String JS_ROUTE = "route";
    public static final String JS_EXTRA = "extra";
    public static final String JS_INFO = "info";
    public static final String JS_SOURCE = "src";
    public static final String JS_EXPIRES = "expires";
    public static final String JS_PICKUPTIME = "ts_pickup";

    /**
     * Single offer
     */
    public static final int SUBTYPE_NONE = 0;

    /**
     * Driver will only receive this offer
     */
    public static final int SUBTYPE_EXCLUSIVE = 1;

    /**
     * Single pop offer (First to answer wins)
     */
    public static final int SUBTYPE_MULTI_POP = 3;

    /**
     * Multi list offer (Driver will receive request, and can chose if they want it from a list)
     */
    public static final int SUBTYPE_MULTI_LIST = 4;

    /**
     * The job is available for all drivers
     */
    public static final int OFFERTYPE_NETHAIL = 0;

    /**
     * A special job has been assigned to a driver
     */
    public static final int OFFERTYPE_ASSIGNEDJOB = 1;

    /**
     * Only pre-approved drivers may receive this co-broadcast
     */
    public static final int OFFERTYPE_COBROADCAST = 2;

    public int mOfferType = OFFERTYPE_NETHAIL;
    public int subType = SUBTYPE_NONE;
    public long mOfferId;
    public BaseJob.ClientInfo mClient;
    public Route mRoute;
    public BaseJob.Extra mExtra;
    public String mInfo;
    public int mSource;
    public long mExpires;
    public long mScheduledPickup = 0;

    /**
     * Sets the pickup time but leaves mExtra unset; toJSON dereferences mClient, mRoute and
     * mExtra, so each must be non-null before serializing.
     */
    public JobOfferDetails(int offertype, int sub_type, long offerid, long timestamp_pickup, BaseJob.ClientInfo client, Route route, String info, int source, long expires) {
        mOfferType = offertype;
        subType = sub_type;
        mOfferId = offerid;
        mClient = client;
        mRoute = route;
        mInfo = info;
        mSource = source;
        mExpires = expires;
        mScheduledPickup = timestamp_pickup;
    }


    /**
     * Takes extras but no pickup time, so mScheduledPickup keeps its default of 0.
     */
    public JobOfferDetails(int offerType, int subtype, long offer_id, BaseJob.ClientInfo clientInfo, Route routeInfo, BaseJob.Extra extra, String infoNotes, int src, long expires) {
        mOfferType = offerType;
        subType = subtype;
        mOfferId = offer_id;
        mClient = clientInfo;
        mRoute = routeInfo;
        mExtra = extra;
        mInfo = infoNotes;
        mSource = src;
        mExpires = expires;
    }

    public JobOfferDetails(JSONObject json) throws JSONException {
        fromJSON(json);
    }


    @Override
    public void fromJSON(JSONObject json) throws JSONException {
        mOfferType = json.optInt(JS_OFFERTYPE, OFFERTYPE_NETHAIL);
        subType = json.optInt(JS_SUBTYPE, SUBTYPE_NONE);
        mOfferId = json.getLong(JS_OFFERID);
        mRoute = new Route(json.getJSONObject(JS_ROUTE));
        // An Extra is always created and is filled only when the key is present, so mExtra is
        // non-null after parsing.
        mExtra = new BaseJob.Extra();
        JSONObject objExtra = json.optJSONObject(JS_EXTRA);
        if (objExtra != null)
            mExtra.fromJSON(objExtra);
        mInfo = json.optString(JS_INFO, "");
        mSource = json.optInt(JS_SOURCE);
        mClient = new BaseJob.ClientInfo();
        mClient.fromJSON(json.getJSONObject(JS_CLIENT));
        mExpires = json.getLong(JS_EXPIRES);
        // Converts seconds to milliseconds, widening with 1000L before multiplying; a missing key
        // gives 0. Example: 1700 becomes 1,700,000.
        mScheduledPickup = json.optInt(JS_PICKUPTIME) * 1000L;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JS_OFFERID, mOfferId);
        json.put(JS_SUBTYPE, subType);
        json.put(JS_CLIENT, mClient.toJSON());
        json.put(JS_ROUTE, mRoute.toJSON());
        json.put(JS_EXTRA, mExtra.toJSON());
        json.put(JS_INFO, mInfo);
        json.put(JS_SOURCE, mSource);
        json.put(JS_EXPIRES, mExpires);
        json.put(JS_OFFERTYPE, mOfferType);
        // Integer division drops sub-second parts: 1,500,999 ms is written as 1500, so a round
        // trip loses them.
        json.put(JS_PICKUPTIME, mScheduledPickup / 1000);
        return json;
    }
}
