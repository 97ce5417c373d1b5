/*
 * Lifts a video chat block on a contact, the counterpart of VideoChatBlockOperation. It sends the
 * same single contact parameter under the videochat-unblock method, and no reply fields are parsed
 * here.
 */
package ru.quavinia.android.operations.videochat;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class VideoChatUnblockOperation extends SingleOperation {

    public VideoChatUnblockOperation() {
        super("videochat");
    }

    @Override
    public String getMethod() {
        return "videochat-unblock";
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
