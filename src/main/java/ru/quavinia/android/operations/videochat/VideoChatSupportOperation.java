/*
 * Reports to the server whether video chat is supported, sending the request's boolean
 * videochat_support flag as the only parameter.
 */
package ru.quavinia.android.operations.videochat;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class VideoChatSupportOperation extends SingleOperation {

    public VideoChatSupportOperation() {
        super("videochat");
    }

    @Override
    public String getMethod() {
        return "videochat-support";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result = null;
        try {
            JSONObject params = new JSONObject();
            // Unlike the other video chat operations, this one sends no contact.
            params.put("videochat_support", getRequest().getBoolean("videochat_support"));
            result = params;
        } catch (JSONException e) {
        }
        return result;
    }
}
