package com.cyridor.devicetracker.datatypes;

import com.cyridor.devicetracker.job.StopNode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A job's route: both ends with their texts, the path, its length (m) and estimated duration (s),
 * and, for shared rides, the stop nodes. An end that is null is left out of the JSON.
 */
public class Route implements JSONAble {
    public static final String JS_FROM = "from", JS_TO = "to", JS_FROMTEXT = "from_text", JS_TOTEXT = "to_text",
            JS_DISTANCE = "dist", JS_DURATION = "dur", JS_POINTS = "points", JS_EXT = "ext", JS_NODES = "nodes";

    public Coords mFrom = new Coords();
    public Coords mTo = new Coords();
    public String mFromText = "";
    public String mToText = "";
    public ArrayList<Coords> mRoutePoints = new ArrayList<Coords>();
    public double mDistance = 0;
    public long mEstDuration = 0;
    public Ext mExt = null;

    public Route() {
    }

    public Route(JSONObject js) throws JSONException {
        fromJSON(js);
    }

    /**
     * Missing keys give invalid ends, empty texts and points, zero length and duration, no stops.
     */
    @Override
    public void fromJSON(JSONObject js) throws JSONException {
        mFrom = new Coords(js.optJSONObject(JS_FROM));
        mTo = new Coords(js.optJSONObject(JS_TO));
        mFromText = js.optString(JS_FROMTEXT, "");
        mToText = js.optString(JS_TOTEXT, "");
        mDistance = js.optDouble(JS_DISTANCE, 0);
        mEstDuration = js.optLong(JS_DURATION, 0);
        mRoutePoints = new ArrayList<Coords>();
        JSONArray points = js.optJSONArray(JS_POINTS);
        for (int i = 0; points != null && i < points.length(); i++)
            mRoutePoints.add(new Coords(points.getJSONObject(i)));
        mExt = null;
        JSONObject ext = js.optJSONObject(JS_EXT);
        if (ext != null) {
            mExt = new Ext();
            JSONArray nodes = ext.optJSONArray(JS_NODES);
            for (int i = 0; nodes != null && i < nodes.length(); i++)
                mExt.nodes.add(new StopNode(nodes.getJSONObject(i)));
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject js = new JSONObject();
        if (mFrom != null)
            js.put(JS_FROM, mFrom.toJSON());
        if (mTo != null)
            js.put(JS_TO, mTo.toJSON());
        js.put(JS_FROMTEXT, mFromText);
        js.put(JS_TOTEXT, mToText);
        js.put(JS_DISTANCE, mDistance);
        js.put(JS_DURATION, mEstDuration);
        JSONArray points = new JSONArray();
        if (mRoutePoints != null)
            for (Coords point : mRoutePoints)
                points.put(point.toJSON());
        js.put(JS_POINTS, points);
        if (mExt != null) {
            JSONArray nodes = new JSONArray();
            for (StopNode node : mExt.nodes)
                nodes.put(node.toJSON());
            js.put(JS_EXT, new JSONObject().put(JS_NODES, nodes));
        }
        return js;
    }

    /**
     * Route data of shared rides: the stops in route order.
     */
    public static class Ext {
        public ArrayList<StopNode> nodes = new ArrayList<StopNode>();
    }
}
