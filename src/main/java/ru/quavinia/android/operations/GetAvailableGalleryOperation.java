/*
 * Builds the result of a "pay/gallery" request that sends no parameters. buildBundle reads the
 * "photos" array from the response object and stores a PhotoAvailableGallery for each item with an
 * avatar under "photos_gallery". A JSON error in the array or in any kept item discards the whole
 * list and surfaces as an APIException.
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

public final class GetAvailableGalleryOperation extends SingleOperation {

    public GetAvailableGalleryOperation() {
        super("pay/gallery");
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    protected Bundle buildBundle(final Object data) throws CustomRequestException {
        // Starts from the parent's bundle, and the photo list is added to it.
        final Bundle result = super.buildBundle(data);
        try {
            JSONObject galleryJson = ((JSONObject) data);
            JSONArray jsonArray = galleryJson.getJSONArray("photos");
            ArrayList<Parcelable> photos = new ArrayList<Parcelable>();

            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject itemJson = jsonArray.getJSONObject(i);
                // isNull is true both when avatar_100 is missing and when it holds JSON null, so
                // such items are dropped. For example, three items with the middle one lacking
                // avatar_100 give a list of two.
                if (!itemJson.isNull("avatar_100"))  {
                    // These reads throw if photo_id or either avatar key is absent, which fails
                    // the whole response, not just this item.
                    long id = itemJson.getLong("photo_id");
                    String name = itemJson.getString("avatar_100");
                    String thumbUrl = itemJson.getString("avatar_180");

                    PhotoAvailableGallery entry = new PhotoAvailableGallery();
                    entry.setName(name);
                    entry.setThumbUrl(thumbUrl);
                    entry.setGalleryId(id);

                    photos.add(entry);
                }
            }

            result.putParcelableArrayList("photos_gallery", photos);

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // The error code is 0 with a fixed message, and the caught exception's text only
            // reaches the log.
            throw new APIException(0, "JSONException");
        }

        return result;
    }
}
