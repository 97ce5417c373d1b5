/*
 * Operation on "user/profile" with method "surprise-delete". It uses the same login and long id
 * params as the text-delete operation under a different method.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGiftOperation extends SingleOperation {

    public DeleteGiftOperation() {
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "surprise-delete";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            final JSONObject json = new JSONObject();
            json.put("login", getRequest().getString("login"));
            // A JSONException on login or id is printed, and null is returned instead of params.
            json.put("id", getRequest().getLong("id"));
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
