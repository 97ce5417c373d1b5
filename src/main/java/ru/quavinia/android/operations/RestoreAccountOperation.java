/*
 * Calls feedback with method profile-restore, sending email and pid only when the request holds
 * them.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class RestoreAccountOperation extends SingleOperation {
    public RestoreAccountOperation() {
        super("feedback");
    }

    @Override
    public String getMethod() {
        return "profile-restore";
    }

    @Override
    public JSONObject getJsonParams() {
        // Absent fields are omitted rather than sent empty; a JSON error yields null, so the call
        // goes out with no parameters.
        try {
            JSONObject object = new JSONObject();
            if (getRequest().contains("email"))
                object.put("email", getRequest().getString("email"));
            if (getRequest().contains("pid"))
                object.put("pid", getRequest().getString("pid"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
