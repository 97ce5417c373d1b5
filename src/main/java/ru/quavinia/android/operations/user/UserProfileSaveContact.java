/*
 * Sends the "set-contact-value" call under "user/profile" with the request's "login",
 * "contact_type" and "contact_value". A JSONException while building the body yields null instead
 * of a partial object.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class UserProfileSaveContact extends SingleOperation {

    public UserProfileSaveContact() {
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "set-contact-value";
    }

    @Override
    public JSONObject getJsonParams() {

        try {
            JSONObject resultObj = new JSONObject();

            resultObj.put("login", getRequest().getString("login"));
            resultObj.put("contact_type", getRequest().getString("contact_type"));
            resultObj.put("contact_value", getRequest().getString("contact_value"));

            return resultObj;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
