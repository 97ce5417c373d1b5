/*
 * Builds parameters for a "rename-album" call on the "user/photos" path, copying the login, album
 * id and new name from the request as strings. A JSONException yields null instead of parameters.
 */
package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class RenamePhotoAlbum extends SingleOperation {

    public RenamePhotoAlbum() {
        super("user/photos");
    }

    @Override
    public String getMethod() {
        return "rename-album";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject result = new JSONObject();
            Request request = getRequest();
            result.put("login", request.getString("login"));
            // The album id is kept as a string, as in the move and edit operations.
            result.put("album_id", request.getString("album_id"));
            result.put("name", request.getString("name"));
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

}
