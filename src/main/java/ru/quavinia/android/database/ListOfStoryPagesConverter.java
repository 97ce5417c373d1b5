/*
 * Converts a list of StoryPage to a JSON string and back with Gson, and passes null through in
 * both directions. UriDeserializer is registered for Uri, so Uri fields are parsed by it. The
 * stored TypeToken keeps the element type, so parsing yields StoryPage objects.
 */
package ru.quavinia.android.database;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import ru.quavinia.android.api.UriDeserializer;
import ru.quavinia.android.vo.StoryPage;

class ListOfStoryPagesConverter {

    private final Gson gson;
    private final Type type;

    ListOfStoryPagesConverter() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Uri.class, new UriDeserializer());
        gson = gsonBuilder.create();
        type = new TypeToken<List<StoryPage>>() {}.getType();
    }

    public String toJson(List<StoryPage> stringList) {
        return stringList == null ? null : gson.toJson(stringList);
    }

    public List<StoryPage> fromJson(String json) {
        return json == null ? null : gson.fromJson(json, type);
    }
}
