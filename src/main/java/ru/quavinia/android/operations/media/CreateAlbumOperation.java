/*
 * Creates a photo album through method "create-album" under "user/photos", using the login and
 * album name from the request. It copies the returned album id into the result bundle.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class CreateAlbumOperation extends SingleOperation {

    public CreateAlbumOperation() {
        super("user/photos");
    }

    @Override
    public String getMethod() {
        return "create-album";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result;

        try {
            result = new JSONObject();
            // If put throws JSONException, the method returns null instead of a partial body.
            result.put("login", getRequest().getString("login"));
            result.put("name", getRequest().getString("name"));
        } catch (JSONException e) {
            return null;
        }

        return result;
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        // If the reply lacks "album_id", the JSONException is ignored and the base bundle is
        // returned without that key. Callers must therefore check that the key is present.
        Bundle bundle = super.buildBundle(response);

        try {
            JSONObject jAlbumId = (JSONObject) response;
            // The id is read and stored as a string, not a number.
            String albumId = jAlbumId.getString("album_id");
            bundle.putString("album_id", albumId);
        } catch (JSONException je) {
        }

        return bundle;
    }

}
