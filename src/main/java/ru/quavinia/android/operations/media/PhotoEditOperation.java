/*
 * Builds the JSON parameters for an "edit-photo" call on the "user/photo" path from values held in
 * the current request, which getRequest() supplies from SingleOperation. Alongside login, photo
 * id, album id and description, each entry parsed from the request's "additional" string becomes a
 * boolean flag. A JSONException anywhere yields null instead of parameters.
 */
package ru.quavinia.android.operations.media;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class PhotoEditOperation extends SingleOperation {

    public PhotoEditOperation() {
        super("user/photo");
    }

    @Override
    public String getMethod() {
        return "edit-photo";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            Request request = getRequest();
            JSONObject result = new JSONObject();
            result.put("login", request.getString("login"));
            result.put("photo_id", request.getLong("photo_id"));
            result.put("album_id", request.getString("album_id"));
            result.put("description", request.getString("description"));

            // Each value equal to "on", ignoring case, becomes true and anything else false: a map
            // of comments to "ON" and rate to "off" adds comments:true and rate:false. A key equal
            // to an earlier field such as login replaces it, because put overwrites.
            Map<String, String> parsedAdditional = JsonHelper.parseQueryMap(request.getString("additional"));
            for (Map.Entry<String, String> entry : parsedAdditional.entrySet()) {
                if (entry.getValue().equalsIgnoreCase("on"))
                    result.put(entry.getKey(), true);
                else
                    result.put(entry.getKey(), false);
            }

            return result;
        } catch (JSONException e) {
            // Callers receive null rather than an exception when building the object fails.
            return null;
        }
    }
}
