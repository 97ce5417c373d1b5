/*
 * Declines a video chat, identified by the contact and the numeric call_id taken from the request;
 * no reply fields are parsed here.
 */
package ru.quavinia.android.operations.videochat;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class VideoChatRejectOperation extends SingleOperation {

    public VideoChatRejectOperation() {
        super("videochat");
    }

    @Override
    public String getMethod() {
        return "videochat-reject";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result = null;
        try {
            JSONObject params = new JSONObject();
            params.put("contact", getRequest().getString("contact"));
            // call_id is read as an int, unlike the string contact.
            params.put("call_id", getRequest().getInt("call_id"));
            result = params;
        } catch (JSONException e) {
        }
        return result;
    }
}
