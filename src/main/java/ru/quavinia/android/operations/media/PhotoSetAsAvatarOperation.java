/*
 * Builds parameters for a "set-as-avatar" call on the "user/photo" path from the request's login
 * and numeric photo id. Unlike the removal operation, it adds nothing to the result bundle, and a
 * JSONException yields null.
 */
package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class PhotoSetAsAvatarOperation extends SingleOperation {

    public PhotoSetAsAvatarOperation() {
        super("user/photo");
    }

    @Override
    public String getMethod() {
        return "set-as-avatar";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            Request request = getRequest();
            JSONObject result = new JSONObject();
            result.put("login", request.getString("login"));
            result.put("photo_id", request.getLong("photo_id"));
            return result;
        } catch (JSONException e) {
            // Callers receive null rather than an exception when building the object fails.
            return null;
        }
    }
}
