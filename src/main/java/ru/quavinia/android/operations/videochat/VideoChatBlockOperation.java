/*
 * Blocks a contact from video chat by sending the request's contact value under the
 * videochat-block method. Only the contact is sent, and no reply fields are parsed here.
 */
package ru.quavinia.android.operations.videochat;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class VideoChatBlockOperation extends SingleOperation {

    public VideoChatBlockOperation() {
        super("videochat");
    }

    @Override
    public String getMethod() {
        return "videochat-block";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result = null;
        try {
            JSONObject params = new JSONObject();
            params.put("contact", getRequest().getString("contact"));
            result = params;
        } catch (JSONException e) {
        }
        return result;
    }
}
