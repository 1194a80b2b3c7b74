package com.cyridor.app.util;

import org.codehaus.jackson.map.ObjectMapper;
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
}
