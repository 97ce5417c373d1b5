/*
 * Saves the about-sex profile section under "user/profile" with method "save-aboutsex"; the body
 * is whatever JsonHelper.queryToJsonObject builds from the request's "params" string.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class SaveUserAboutSexOperation extends SingleOperation {

    public SaveUserAboutSexOperation(){
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "save-aboutsex";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = JsonHelper.queryToJsonObject(getRequest().getString("params"));

            // An empty result and a JSONException both yield null instead of an empty object.
            if (JsonHelper.isEmpty(jsonObject)) {
                return null;
            }

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

}
