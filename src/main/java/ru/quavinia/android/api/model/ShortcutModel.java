/*
 * Reads a shortcut from JSON: name, url and the src of the nested icon object. All three keys are
 * required, and a missing one aborts construction with a RuntimeException wrapping the
 * JSONException.
 */
package ru.quavinia.android.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutModel {
    String iconSrc;

    public String getIconSrc() {
        return iconSrc;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    String name;
    String url;

    public ShortcutModel(JSONObject object){
        try {
            this.name = object.getString("name");
            this.url = object.getString("url");
            JSONObject icon = object.getJSONObject("icon");
            this.iconSrc = icon.getString("src");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
