/*
 * Sends the lng and lat strings from the request to user/profile with method map-iam-here, and
 * returns null parameters if building the JSON fails.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class PutToMapOperation extends SingleOperation {

    public PutToMapOperation () {
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "map-iam-here";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject result = new JSONObject();
            result.put("lng", getRequest().getString("lng"));
            result.put("lat", getRequest().getString("lat"));

            return result;
        } catch (JSONException e) {
            return null;
        }
    }


}
