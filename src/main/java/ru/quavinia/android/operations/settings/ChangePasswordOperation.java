/*
 * Copies the new and old password strings from the request into a two-key JSON object. getMethod
 * is not overridden, so the method name comes from SingleOperation, paired with
 * "settings/password".
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class ChangePasswordOperation extends SingleOperation {

    public ChangePasswordOperation() {
        super("settings/password");
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("new_password", getRequest().getString("new_password"));
            jsonObject.put("old_password", getRequest().getString("old_password"));
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

}
