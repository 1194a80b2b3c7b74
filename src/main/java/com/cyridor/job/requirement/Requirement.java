package com.cyridor.job.requirement;

import org.json.JSONObject;

/**
 * Something a provider requires of a booking, as the backend lists it with the provider.
 */
public abstract class Requirement {

    /** The requirement a JSON entry describes by its "type", or null for a type this app doesn't know. */
    public static Requirement fromJSON(JSONObject js) {
        if ("field".equals(js.optString("type"))) {
            return new JobFieldRequirement(js.optString("field"), js.optString("node"), js.optBoolean("optional"));
        }
        return null;
    }
}
