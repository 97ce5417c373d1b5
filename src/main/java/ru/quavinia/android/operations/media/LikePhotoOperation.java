/*
 * Likes a photo through method "ilike" under "user/photo" and reads the updated like count from
 * the reply into the result bundle under "count". It mirrors DislikePhotoOperation, except that
 * the login is sent as well.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class LikePhotoOperation extends SingleOperation {

    public LikePhotoOperation() {
        super("user/photo");
    }

    @Override
    public String getMethod() {
        return "ilike";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result;

        try {
            result = new JSONObject();
            // The login is sent as a string and the photo_id as a long. Both must be present in
            // the request.
            result.put("login", getRequest().getString("login"));
            result.put("photo_id", getRequest().getLong("photo_id"));

        } catch (JSONException e) {
            // If put throws JSONException, the method returns null instead of a partial body.
            return null;
        }

        return result;
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        // If "likes_count" is missing or not numeric, the exception is ignored and the bundle
        // lacks "count". Callers must check that the key is present rather than rely on getLong's
        // default.
        Bundle bundle = super.buildBundle(response);

        try {
            JSONObject jCountObj = (JSONObject) response;
            long count = jCountObj.getLong("likes_count");

            bundle.putLong("count", count);
        } catch (JSONException e) {
        }

        return bundle;
    }
}
