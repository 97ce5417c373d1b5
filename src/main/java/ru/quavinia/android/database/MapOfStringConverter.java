/*
 * Converts a string-to-string map to a JSON object string and back with Gson, and null passes
 * through unchanged in both directions.
 */
package ru.quavinia.android.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

class MapOfStringConverter {

    private final Gson gson;
    private final Type type;

    MapOfStringConverter() {
        gson = new Gson();
        // The TypeToken keeps the key and value types, so parsed values come back as strings.
        type = new TypeToken<Map<String, String>>() {}.getType();
    }

    public String toJson(Map<String, String> stringList) {
        return stringList == null ? null : gson.toJson(stringList);
    }

    public Map<String, String> fromJson(String json) {
        return json == null ? null : gson.fromJson(json, type);
    }
}
