/*
 * Sends the "save-znakomstva" call under "user/profile". Its body is the request's "params" query
 * string, converted to a JSON object by JsonHelper.queryToJsonObject.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class UserProfileSaveDatingInfoOperation extends SingleOperation {

    public UserProfileSaveDatingInfoOperation() {
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "save-znakomstva";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject resultObj = null;

        try {
            resultObj = JsonHelper.queryToJsonObject(getRequest().getString("params"));

            // A converted object that JsonHelper.isEmpty reports as empty yields null, and so does
            // a JSONException, so no empty body is sent as parameters.
            return  JsonHelper.isEmpty(resultObj) ? null : resultObj;
        } catch (JSONException e) {
            return null;
        }
    }
}
