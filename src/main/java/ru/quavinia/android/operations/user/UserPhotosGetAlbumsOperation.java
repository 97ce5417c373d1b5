/*
 * Lists a user's photo albums through the get-albums method of the user/photos endpoint, sending
 * only the login. Each entry of the albums array becomes an Album, and the list goes into the
 * bundle under albums in the reply's order.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.operations.SingleOperation;

public final class UserPhotosGetAlbumsOperation extends SingleOperation {

    public UserPhotosGetAlbumsOperation() {
        super("user/photos");
    }
    /**
     * album_id and album_name are required; is_others counts as false when it is missing or JSON
     * null, because isNull reports true for both.
     */
    private Album parseAlbum(JSONObject json) throws JSONException {
        return new Album(
                json.getString("album_id"),
                json.getString("album_name"),
                !json.isNull("is_others") && json.getBoolean("is_others")
        );
    }

    @Override
    public String getMethod() {
        return "get-albums";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject json = new JSONObject();
            json.put("login", getRequest().getString("login"));
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        // A missing albums array, or one unreadable entry, aborts the whole list with an
        // APIException with code 0; an empty array gives an empty list.
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject json = (JSONObject) result;
            JSONArray ja = json.getJSONArray("albums");

            ArrayList<Album> data = new ArrayList<Album>();
            for (int i = 0; i < ja.length(); i++) {
                data.add(parseAlbum(ja.getJSONObject(i)));
            }

            bundle.putParcelableArrayList("albums", data);
            return bundle;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
