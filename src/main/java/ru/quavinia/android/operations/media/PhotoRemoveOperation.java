/*
 * Sends a "remove-photo" call on the "user/photos" path with the login and numeric photo id. After
 * SingleOperation parses the response, buildBundle adds a replacement avatar to the result bundle
 * when the server returns one; getJsonParams yields null on a JSONException.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class PhotoRemoveOperation extends SingleOperation {

    public PhotoRemoveOperation() { super("user/photos"); }

    @Override
    public String getMethod() {
        return "remove-photo";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            Request request = getRequest();
            JSONObject result = new JSONObject();
            result.put("login", request.getString("login"));
            result.put("photo_id", request.getLong("photo_id"));

            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object resultValue) throws CustomRequestException {
        // Starting from the inherited bundle keeps every base entry, so this method only ever adds
        // to it.
        Bundle bundle = super.buildBundle(resultValue);

        try {
            JSONObject jsonObject = (JSONObject) resultValue;
            // Both checks are needed: has alone accepts an explicit JSON null, and getString on
            // that would fail; "new_avatar" is set only for a present, non-null value.
            if (jsonObject.has("avatar_180") && !jsonObject.isNull("avatar_180")) {
                String avatar180 = jsonObject.getString("avatar_180");
                bundle.putString("new_avatar", avatar180);
            }
        } catch ( JSONException | ClassCastException ignored){}

        return bundle;
    }
}
