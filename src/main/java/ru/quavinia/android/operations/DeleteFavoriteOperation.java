/*
 * Operation on "favorites" with method "del", the counterpart of the add operation on the same
 * resource; it sends the login.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFavoriteOperation extends SingleOperation {

    public DeleteFavoriteOperation() {
        super("favorites");
    }

    @Override
    public String getMethod() {
        return "del";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            final JSONObject json = new JSONObject();
            // A JSONException on the login returns null instead of a params object.
            json.put("login", getRequest().getString("login"));
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
