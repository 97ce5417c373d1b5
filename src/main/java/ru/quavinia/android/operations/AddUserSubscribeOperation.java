/*
 * Operation on "user/profile" with method "notify-when-online"; it passes a login and a subscribe
 * flag taken from the request.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserSubscribeOperation extends SingleOperation {

    public AddUserSubscribeOperation() {
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "notify-when-online";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            final JSONObject json = new JSONObject();
            json.put("login", getRequest().getString("login"));
            // Both keys are required. A JSONException on either makes the whole result null, so no
            // half-filled params are returned.
            json.put("subscribe", getRequest().getBoolean("subscribe"));
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
