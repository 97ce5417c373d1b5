/*
 * Calls login with method password-restore, sending the single email_or_login value taken from the
 * request.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class RestorePasswordOperation extends SingleOperation {
    public RestorePasswordOperation() {
        super("login");
    }

    @Override
    public String getMethod() {
        return "password-restore";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            // Only this one field is sent; if building the JSON fails, null is returned and the
            // call carries no parameters.
            object.put("email_or_login", getRequest().getString("email_or_login"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
