/*
 * Builds parameters for a "move-photo" call on the "user/photo" path from three request values:
 * the login, the numeric photo id and the target album id. A JSONException yields null instead of
 * parameters.
 */
package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class PhotoMoveOperation extends SingleOperation {

    public PhotoMoveOperation() {
        super("user/photo");
    }

    @Override
    public String getMethod() {
        return "move-photo";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            Request request = getRequest();
            JSONObject result = new JSONObject();
            result.put("login", request.getString("login"));
            // The photo id is read as a long while the album id stays a string, so the two ids
            // reach the JSON with different types.
            result.put("photo_id", request.getLong("photo_id"));
            result.put("album_id", request.getString("album_id"));
            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
