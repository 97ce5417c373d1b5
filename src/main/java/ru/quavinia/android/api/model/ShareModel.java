/*
 * Parses a share-target description from JSON into fields that are set once in the constructor and
 * then only read through getters. The top level gives action, method and enctype. The nested
 * params object gives title, text, url and the name of the first files entry.
 */
package ru.quavinia.android.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareModel {
    String action;
    String method;
    String enctype;
    String title;
    String url;
    String fileName;
    String text;

    /**
     * Every key read here is required. A missing or mistyped key rethrows the JSONException
     * wrapped in an unchecked RuntimeException, so no ShareModel is returned.
     */
    public ShareModel(JSONObject object) {
        try {
            this.action = object.getString("action");
            this.method = object.getString("method");
            this.enctype = object.getString("enctype");
            JSONObject params = object.getJSONObject("params");
            this.title = params.getString("title");
            this.text = params.getString("text");
            this.url = params.getString("url");
            JSONArray array = params.getJSONArray("files");
            // Only the first files entry is read. With an empty array fileName stays null, so
            // callers of getFileName must allow for null.
            if (array.length() > 0) {
                JSONObject paramsFile = array.getJSONObject(0);
                this.fileName = paramsFile.getString("name");
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getAction() {
        return action;
    }

    public String getEnctype() {
        return enctype;
    }

    public String getMethod() {
        return method;
    }

    public String getFileName() {
        return fileName;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
