/*
 * Operation on "feedback" with method "close-feedback"; it sends the feedback_id read from the
 * request as an int.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFeedbackOperation extends SingleOperation {

    public DeleteFeedbackOperation() {
        super("feedback");
    }

    @Override
    public String getMethod() {
        return "close-feedback";
    }

    @Override
    public JSONObject getJsonParams() {
        // The object is built before the try, so if feedback_id cannot be read the empty object is
        // returned, not null as in the sibling operations.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("feedback_id", getRequest().getInt("feedback_id"));
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
