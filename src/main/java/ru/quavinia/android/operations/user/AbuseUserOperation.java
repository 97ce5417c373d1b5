/*
 * Builds an abuse report call. The constructor hands "feedback" to SingleOperation, getMethod
 * names "abuse-user", and getJsonParams copies the reported login, the integer cause_id and the
 * message text from the request into the body.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class AbuseUserOperation extends SingleOperation {

    public AbuseUserOperation() {
        super("feedback");
    }

    @Override
    public String getMethod() {
        return "abuse-user";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject _jsonObject = new JSONObject();

            _jsonObject.put("login", getRequest().getString("login"));
            _jsonObject.put("cause_id", getRequest().getInt("cause_id"));
            _jsonObject.put("message", getRequest().getString("message"));

            return _jsonObject;
        } catch (JSONException e) {
            // Any JSONException while reading or putting a field yields null rather than a partial
            // body.
            return null;
        }
    }
}
