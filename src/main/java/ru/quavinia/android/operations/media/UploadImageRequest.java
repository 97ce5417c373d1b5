/*
 * Uploads a local photo file into an album through UploadOperation's multipart POST, as
 * "upload-photo" on "user/photos". The query carries the album, login, description and three
 * boolean flags, while the file itself comes from the request's "file" entry. When the response
 * marks the upload as the avatar, buildBundle adds its avatar URL under "avatar".
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageRequest extends UploadOperation {

    public UploadImageRequest() {
        super("user/photos");
    }

    @Override
    public String getMethod() {
        return "upload-photo";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            Request request = getRequest();
            JSONObject result = new JSONObject();
            result.put("album_id", request.getString("album_id"));
            // The fixed literal matches the name UploadOperation gives the multipart file part.
            result.put("file_name", "file_name");
            result.put("login", request.getString("login"));
            result.put("description", request.getString("description"));
            // The three flags are read as booleans from the request and sent as JSON booleans.
            result.put("block_comments", request.getBoolean("block_comments"));
            result.put("block_rate", request.getBoolean("block_rate"));
            result.put("set_default", request.getBoolean("set_default"));

            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object resultValue) throws CustomRequestException {
        Bundle bundle = super.buildBundle(resultValue);

        try {
            JSONObject jsonObject = (JSONObject) resultValue;
            // is_avatar counts as true only when present, non-null and true, so {"is_avatar":null}
            // or a missing key gives false without reaching getBoolean.
            boolean isAvatar = jsonObject.has("is_avatar") && !jsonObject.isNull("is_avatar") && jsonObject.getBoolean("is_avatar");

            if (isAvatar) {
                // If is_avatar is true but avatar_180 is missing, getString throws, the exception
                // is swallowed, and the bundle is returned without "avatar".
                String avatar180 = jsonObject.getString("avatar_180");
                bundle.putString("avatar", avatar180);
            }
        } catch ( JSONException ignored){}

        return bundle;
    }
}
