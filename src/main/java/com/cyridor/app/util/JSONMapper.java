package com.cyridor.app.util;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * One Jackson mapper for the app, and the bridge between org.json objects and Jackson-bound classes.
 */
public class JSONMapper {
    private static final ObjectMapper sMapper = new ObjectMapper();

    public static ObjectMapper getMapper() {
        return sMapper;
    }

    public static <T> T fromJSON(JSONObject json, Class<T> type) throws IOException {
        return sMapper.readValue(json.toString(), type);
    }

    /** The object's Jackson form as an org.json object. */
    public static JSONObject toJSON(Object value) throws JSONException {
        try {
            return new JSONObject(sMapper.writeValueAsString(value));
        } catch (IOException e) {
            throw new JSONException(e.toString());
        }
    }
}
