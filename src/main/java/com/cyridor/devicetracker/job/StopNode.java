package com.cyridor.devicetracker.job;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stop on a shared route: its time and the ids of the clients checking in (ci) and out (co)
 * there. A list the JSON lacks stays null.
 */
public class StopNode {
    public long time;
    public ArrayList<Long> ci;
    public ArrayList<Long> co;

    public StopNode(JSONObject js) {
        time = js.optLong("time");
        ci = readIds(js.optJSONArray("ci"));
        co = readIds(js.optJSONArray("co"));
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject js = new JSONObject();
        js.put("time", time);
        if (ci != null)
            js.put("ci", new JSONArray(ci));
        if (co != null)
            js.put("co", new JSONArray(co));
        return js;
    }

    private static ArrayList<Long> readIds(JSONArray ja) {
        if (ja == null)
            return null;
        ArrayList<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < ja.length(); i++)
            ids.add(ja.optLong(i));
        return ids;
    }
}
