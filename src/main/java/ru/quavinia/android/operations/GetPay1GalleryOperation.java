/*
 * Requests the same "pay/gallery" data as GetAvailableGalleryOperation but sends the
 * "with-not-moderated" flag. It stores a PhotoAvailableGallery for each item with an avatar_100
 * under "photos_gallery". Unlike that operation, it also copies each item's "state" into the cover
 * URL field. A JSON error in the array or in any kept item drops the whole list and raises an
 * APIException.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.PhotoAvailableGallery;

public final class GetPay1GalleryOperation extends SingleOperation {

    public GetPay1GalleryOperation() {
        super("pay/gallery");
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        // If the put throws, the error is printed and the object is returned without the flag.
        JSONObject object = new JSONObject();
        try {
            object.put("flags", "with-not-moderated");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    protected Bundle buildBundle(final Object data) throws CustomRequestException {
        final Bundle result = super.buildBundle(data);
        try {
            JSONObject galleryJson = ((JSONObject) data);
            JSONArray jsonArray = galleryJson.getJSONArray("photos");
            ArrayList<Parcelable> photos = new ArrayList<Parcelable>();

            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject itemJson = jsonArray.getJSONObject(i);
                // A missing or null avatar_100 skips the item. Any other required key missing
                // throws and fails the whole batch.
                if (!itemJson.isNull("avatar_100"))  {
                    long id = itemJson.getLong("photo_id");
                    String name = itemJson.getString("avatar_100");
                    String thumbUrl = itemJson.getString("avatar_180");

                    PhotoAvailableGallery entry = new PhotoAvailableGallery();
                    entry.setName(name);
                    entry.setThumbUrl(thumbUrl);
                    entry.setGalleryId(id);
                    // optString returns an empty string when state is absent or null, so this
                    // field cannot fail the item.
                    entry.setCoverUrl(itemJson.optString("state"));

                    photos.add(entry);
                }
            }

            result.putParcelableArrayList("photos_gallery", photos);

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // The error code is 0 with a fixed message, and the cause goes only to the log.
            throw new APIException(0, "JSONException");
        }

        return result;
    }
}
