/*
 * Asks the server to fetch a photo from a URL into an album, as "upload-photo-by-url" on
 * "user/photos", through the ordinary SingleOperation call. The parameters copy the album, login
 * and description, merge the "additional" entries as strings, and add the source URL last. When
 * the response reports is_avatar true, buildBundle adds the avatar URL under "avatar".
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class UploadPhotoByUrlRequest extends SingleOperation {

    public UploadPhotoByUrlRequest() {
        super("user/photos");
    }

    @Override
    public String getMethod() {
        return "upload-photo-by-url";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            Request request = getRequest();
            JSONObject result = new JSONObject();
            result.put("album_id", request.getString("album_id"));
            result.put("file_name", "file_name");
            result.put("login", request.getString("login"));
            result.put("description", request.getString("description"));

            // Unlike the edit operation, values are copied unchanged as strings, so "on" stays
            // "on". A key such as login replaces the earlier value, but photo_file_url is put
            // afterwards and cannot be overridden this way.
            Map<String, String> parsedAdditional = JsonHelper.parseQueryMap(request.getString("additional"));
            for (Map.Entry<String, String> entry : parsedAdditional.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }

            result.put("photo_file_url", request.getString("photo_file_url"));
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
            // getBoolean throws when is_avatar is missing or null; the exception is swallowed, so
            // the bundle is returned without "avatar" instead of the call failing.
            if (jsonObject.getBoolean("is_avatar")) {
                // If avatar_180 is absent while is_avatar is true, the same catch leaves "avatar"
                // unset.
                String avatar180 = jsonObject.getString("avatar_180");
                bundle.putString("avatar", avatar180);
            }
        } catch (JSONException ignored) {}

        return bundle;
    }

}
