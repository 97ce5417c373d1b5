/*
 * Removes the comments on one photo through method "remove-photo-comments" under "user/photos". It
 * sends the login and the photo id from the request.
 */
package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class PhotoCommentsRemoveOperation extends SingleOperation {

    public PhotoCommentsRemoveOperation() {
        super("user/photos");
    }

    @Override
    public String getMethod() {
        return "remove-photo-comments";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result;

        try {
            Request request = getRequest();

            result = new JSONObject();
            result.put("login", request.getString("login"));
            // photo_id is read as a long. If put throws JSONException, the method returns null
            // instead of a partial body.
            result.put("photo_id", request.getLong("photo_id"));
        } catch (JSONException e) {
            return null;
        }

        return result;
    }
}
