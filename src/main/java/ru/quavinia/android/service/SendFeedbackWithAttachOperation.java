/*
 * Defines the feedback upload that RestService builds for request type 604. It passes "feedback"
 * to UploadOperation, returns "send" as its method, and fills its JSON parameters from the
 * request's values.
 */
package ru.quavinia.android.service;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.media.UploadOperation;

class SendFeedbackWithAttachOperation extends UploadOperation {

    public SendFeedbackWithAttachOperation() {
        super("feedback");
    }

    @Override
    public String getMethod() {
        return "send";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The file_name value is fixed rather than read from the request.
            jsonObject.put("file_name", "file_name");
            jsonObject.put("message", getRequest().getString("message"));
            jsonObject.put("category_id", getRequest().getString("category_id"));
            // json_info, uname and email are copied only when the request contains them; message
            // and category_id are read without any check.
            if (getRequest().contains("json_info")) {
                jsonObject.put("json_info", getRequest().getString("json_info"));
            }
            if (getRequest().contains("uname")) {
                jsonObject.put("uname", getRequest().getString("uname"));
            }
            if (getRequest().contains("email")) {
                jsonObject.put("email", getRequest().getString("email"));
            }
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }
}
