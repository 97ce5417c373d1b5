/*
 * Builds the body for the save-property call on the user/profile endpoint by turning the request's
 * params query string into a JSON object.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class SaveUserPropertiesOperation extends SingleOperation {

    public SaveUserPropertiesOperation() {
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "save-property";
    }

    @Override
    public JSONObject getJsonParams() {
        // Returns null instead of an empty object when JsonHelper reports the parsed object empty,
        // and also when parsing throws a JSONException.
        try {
            JSONObject jsonObject = JsonHelper.queryToJsonObject(getRequest().getString("params"));
            return JsonHelper.isEmpty(jsonObject) ? null : jsonObject;
        } catch (JSONException e) {

        }
        return null;
    }
}
