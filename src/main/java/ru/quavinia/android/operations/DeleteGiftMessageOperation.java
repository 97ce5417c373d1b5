/*
 * Operation on "user/profile" with method "surprise-delete-text"; it sends a login and a long id
 * taken from the request.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGiftMessageOperation extends SingleOperation {

    public DeleteGiftMessageOperation() {
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "surprise-delete-text";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            final JSONObject json = new JSONObject();
            json.put("login", getRequest().getString("login"));
            // The id is read as a long. A JSONException on either key prints the stack trace and
            // returns null.
            json.put("id", getRequest().getLong("id"));
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
