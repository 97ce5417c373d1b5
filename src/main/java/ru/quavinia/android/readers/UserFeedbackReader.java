/*
 * Builds a UserFeedback from a JSON object with the keys feedback_id, category_name, message and
 * assigned.
 */
package ru.quavinia.android.readers;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.UserFeedback;

public class UserFeedbackReader {

    public UserFeedback readUserFeedback(JSONObject json) throws JSONException {
        // The id is read as a string and then parsed. A non-numeric value throws
        // NumberFormatException rather than JSONException.
        final int feedbackId = Integer.parseInt(json.getString("feedback_id"));
        final String categoryName = json.getString("category_name");
        final String message = json.getString("message");
        final boolean isAssigned = json.getBoolean("assigned");

        return new UserFeedback(feedbackId, categoryName, message, isAssigned);
    }
}
