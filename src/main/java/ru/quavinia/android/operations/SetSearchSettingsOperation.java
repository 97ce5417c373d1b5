/*
 * Sends search settings given as a query string in SETTINGS_FIELD to search with method
 * set-settings.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.utils.JsonHelper;

public class SetSearchSettingsOperation extends SingleOperation {

    public SetSearchSettingsOperation() {
        super("search");
    }

    @Override
    public String getMethod() {
        return "set-settings";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            // The query string is converted to a JSON object. An empty result returns null, so no
            // settings are sent; otherwise a fixed flags value is added.
            JSONObject object = JsonHelper.queryToJsonObject(getRequest().getString("SETTINGS_FIELD"));
            if (JsonHelper.isEmpty(object))
                return null;
            object.put("flags", "hiv");
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
