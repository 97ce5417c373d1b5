/*
 * Sends the request's token and android_app_id to the "set-android-notify-token" method under
 * "util"; the reply goes through the inherited buildBundle unchanged.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSubscribeOperation extends SingleOperation {

    public PushSubscribeOperation() {
        super("util");
    }

    @Override
    public String getMethod() {
        return "set-android-notify-token";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // A JSONException drops both fields and yields null params.
            params.put("token", getRequest().getString("token"));
            params.put("android_app_id", getRequest().getString("android_app_id"));
        } catch (JSONException e) {
            params = null;
        }
        return params;
    }
}
