/*
 * Calls "feedback" with method "my-feedback" and converts each object in the reply's feedback
 * array through UserFeedbackReader. The results form the list stored under "myfeedback". One
 * reader instance is created per operation and reused for every element.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.readers.UserFeedbackReader;

/**
 * Retrieves the current user's feedback list
 */
public class GetUserFeedbackOperation extends SingleOperation {

    private UserFeedbackReader feedbackReader = new UserFeedbackReader();

    public GetUserFeedbackOperation() {
        super("feedback");
    }

    @Override
    public String getMethod() {
        return "my-feedback";
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle bundle = super.buildBundle(response);
        try {
            final JSONObject data = (JSONObject) response;
            ArrayList feedbacks = new ArrayList<>();
            // A JSONException, for example when the feedback array is absent, is swallowed, and
            // the bundle is returned without "myfeedback".
            final JSONArray dataAllFeedback = data.getJSONArray("feedback");

            // count is read once before the loop. Each element is cast to JSONObject before it is
            // handed to the reader.
            for (int i = 0, count = dataAllFeedback.length(); i < count; i++) {
                JSONObject dataFeedback = (JSONObject) dataAllFeedback.get(i);
                feedbacks.add(feedbackReader.readUserFeedback(dataFeedback));
            }

            bundle.putParcelableArrayList("myfeedback", feedbacks);
        } catch (JSONException ignored) {
        }
        return bundle;
    }
}
