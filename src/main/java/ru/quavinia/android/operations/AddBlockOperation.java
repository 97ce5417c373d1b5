/*
 * Operation for the "blocked" resource with method "add"; its params carry the login taken from
 * the request.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBlockOperation extends SingleOperation {

    public AddBlockOperation() {
        super("blocked");
    }

    @Override
    public String getMethod() {
        return "add";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            final JSONObject json = new JSONObject();
            // If reading or putting "login" fails with JSONException, null is returned instead of
            // a params object.
            json.put("login", getRequest().getString("login"));
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
