/*
 * Removes the current user's like from a photo through method "idislike" under "user/photo". It
 * reads the updated like count from the reply into the result bundle under "count".
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class DislikePhotoOperation extends SingleOperation {

    public DislikePhotoOperation() {
        super("user/photo");
    }

    @Override
    public String getMethod() {
        return "idislike";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result;

        try {
            result = new JSONObject();
            // Only photo_id is sent, as a long. Unlike LikePhotoOperation, no login is included.
            result.put("photo_id", getRequest().getLong("photo_id"));

        } catch (JSONException e) {
            // If put throws JSONException, the method returns null instead of a body.
            return null;
        }

        return result;
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        // If "likes_count" is missing or not a number, the JSONException is ignored and the bundle
        // is returned without "count". Callers must check that the key is present before reading
        // it.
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
