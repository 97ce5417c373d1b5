/*
 * Reports a photo through method "abuse" under "user/photo". It sends the photo id, a numeric
 * cause id and a free-text explanation, all taken from the request.
 */
package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class PhotoAbuseOperation extends SingleOperation {

    public PhotoAbuseOperation() {
        super("user/photo");
    }

    @Override
    public String getMethod() {
        return "abuse";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result;

        try {
            Request request = getRequest();

            result = new JSONObject();
            // The types differ by key: photo_id as a long, abuse_cause_id as an int and text as a
            // string. If put throws JSONException, the method returns null.
            result.put("photo_id", request.getLong("photo_id"));
            result.put("abuse_cause_id", request.getInt("abuse_cause_id"));
            result.put("text", request.getString("text"));

        } catch (JSONException e) {
            return null;
        }

        return result;
    }
}
