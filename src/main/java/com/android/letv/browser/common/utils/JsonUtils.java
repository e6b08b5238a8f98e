package com.android.letv.browser.common.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Json helpers over gson.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * True when the text parses as a JSON object; false for null, arrays, primitives and
     * malformed text.
     */
    public static boolean isJsonObject(String json) {
        return getJsonObject(json) != null;
    }

    /**
     * The text parsed as a JSON object, or null when it is not one.
     */
    public static JsonObject getJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
