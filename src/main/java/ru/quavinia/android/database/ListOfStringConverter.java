/*
 * Converts a string list to JSON and back with Gson, and null stays null in both directions.
 */
package ru.quavinia.android.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class ListOfStringConverter {

    private final Gson gson;
    private final Type type;

    ListOfStringConverter() {
        gson = new Gson();
        // Parsing targets ArrayList<String>, so fromJson returns an ArrayList; for example,
        // ["a","b"] gives a two-item list.
        type = new TypeToken<ArrayList<String>>() {}.getType();
    }

    public String toJson(List<String> stringList) {
        return stringList == null ? null : gson.toJson(stringList);
    }

    public List<String> fromJson(String json) {
        return json == null ? null : gson.fromJson(json, type);
    }
}
