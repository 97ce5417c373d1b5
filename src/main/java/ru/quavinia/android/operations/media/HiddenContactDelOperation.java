/*
 * Removes a user, named by login, through method "hidden-who-can-watch-del" under "user/photos".
 * Only the login from the request is sent.
 */
package ru.quavinia.android.operations.media;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class HiddenContactDelOperation extends SingleOperation {

    public HiddenContactDelOperation() {
        super("user/photos");
    }

    @Override
    public String getMethod() {
        return "hidden-who-can-watch-del";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result;

        try {
            result = new JSONObject();
            // If put throws JSONException, the method returns null instead of a body.
            result.put("login", getRequest().getString("login"));
        } catch (JSONException e) {
            return null;
        }

        return result;
    }
}
