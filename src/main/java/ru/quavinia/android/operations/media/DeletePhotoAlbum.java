/*
 * Removes a photo album through method "remove-album" under "user/photos". It sends the login and
 * the album id from the request.
 */
package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class DeletePhotoAlbum extends SingleOperation {

    public DeletePhotoAlbum() {
        super("user/photos");
    }

    @Override
    public String getMethod() {
        return "remove-album";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result;

        try {
            result = new JSONObject();
            Request request = getRequest();

            result.put("login", request.getString("login"));
            // album_id is read from the request as a string, matching the string that
            // CreateAlbumOperation stores.
            result.put("album_id", request.getString("album_id"));
        } catch (JSONException e) {
            // If put throws JSONException, the method returns null instead of a partial body.
            return null;
        }

        return result;
    }
}
