/*
 * Sends the requested new email address as the only parameter of the "set-settings" method, paired
 * with "settings/email". A JSONException yields null parameters.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class SetEmailSettingsOperation extends SingleOperation {

    public SetEmailSettingsOperation() {
        super("settings/email");
    }

    @Override
    public String getMethod() {
        return "set-settings";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("new_email", getRequest().getString("new_email"));
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

}
