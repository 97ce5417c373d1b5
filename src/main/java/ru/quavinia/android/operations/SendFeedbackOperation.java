/*
 * Sends a feedback message through feedback with method send.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFeedbackOperation extends SingleOperation {
    public SendFeedbackOperation() {
        super("feedback");
    }

    @Override
    public String getMethod() {
        return "send";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            // message and category_id are always sent, while json_info, uname and email are added
            // only when present in the request.
            object.put("message", getRequest().getString("message"));
            object.put("category_id", getRequest().getString("category_id"));
            if (getRequest().contains("json_info"))
                object.put("json_info", getRequest().getString("json_info"));
            if (getRequest().contains("uname"))
                object.put("uname", getRequest().getString("uname"));
            if (getRequest().contains("email"))
                object.put("email", getRequest().getString("email"));
            return object;
        } catch (JSONException e) {
            // Returning null on a JSON error sends the call without parameters.
            return null;
        }
    }


}
