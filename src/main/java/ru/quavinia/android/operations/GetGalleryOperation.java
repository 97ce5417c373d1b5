/*
 * Loads a page of the public gallery together with its filters. getJsonParams sends the page
 * number and a fixed version 2 only when the request carries "page"; otherwise it sends no
 * parameters. buildBundle turns each "gallery" item with an avatar into a PhotoGallery under
 * "photos", and each entry of the "filters" object into an Entity under "filters". Any JSON error
 * in either part rejects the whole response with an APIException.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Entity;
import ru.quavinia.android.object.PhotoGallery;

public final class GetGalleryOperation extends SingleOperation {

    public GetGalleryOperation() {
        super("global/gallery");
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            if (getRequest().contains("page")) {
                JSONObject jRequest = new JSONObject();
                jRequest.put("page", getRequest().getInt("page"));
                jRequest.put("version", 2);
                return jRequest;
            }
        } catch (JSONException ignored) {}

        return null;
    }

    @Override
    protected Bundle buildBundle(final Object data) throws CustomRequestException {
        final Bundle result = super.buildBundle(data);
        ArrayList<Parcelable> photos;

        try {
            JSONObject galleryJson = ((JSONObject) data);
            JSONArray jsonArray = galleryJson.getJSONArray("gallery");
            photos = new ArrayList<Parcelable>();

            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject itemJson = jsonArray.getJSONObject(i);
                // Items whose avatar_100 is missing or JSON null are skipped without reading any
                // other field.
                if (!itemJson.isNull("avatar_100"))  {

                    long id = itemJson.getLong("photo_id");
                    // item_id becomes the entry's item id, alongside the photo's own id read just
                    // above.
                    long user_id = itemJson.getLong("item_id");
                    String thumbUrl = itemJson.getString("avatar_100");
                    String coverUrl = itemJson.getString("avatar_180");
                    String name = itemJson.getString("login");
                    // the remaining fields are required in every item, though not stored
                    itemJson.getString("message");
                    itemJson.getString("name");
                    itemJson.getString("sex");
                    itemJson.getLong("age");
                    itemJson.getString("state");
                    String name_____ = itemJson.getString("link");
                    itemJson.getString("is_vip");
                    itemJson.getString("city");
                    itemJson.getString("country");

                    PhotoGallery entry = new PhotoGallery();
                    entry.setSmallAvatarUrl(thumbUrl);
                    entry.setLargeAvatarUrl(coverUrl);
                    entry.setPhotoId(id);
                    entry.setItemId(user_id);
                    entry.setLink(name_____);
                    entry.setLogin(name);

                    photos.add(entry);
                }
            }

            // The photos are put before the filters are read, but a later failure still throws, so
            // the caller receives no bundle at all.
            result.putParcelableArrayList("photos", photos);

            ArrayList<Parcelable> filters = new ArrayList<Parcelable>();
            JSONObject jFilters = ((JSONObject) data).getJSONObject("filters");
            // Each key of the filters object yields one Entity pairing the key with its value.
            Iterator<String> iterator = jFilters.keys();
            while(iterator.hasNext()) {
                final String key = iterator.next();
                // Each filter value is cast to String. A number or nested object there throws
                // ClassCastException, which the JSONException handler does not catch.
                filters.add(new Entity(key, (String) jFilters.get(key)));
            }

            result.putParcelableArrayList("filters", filters);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // The error code is 0 with a fixed message, and the caught exception's text only goes
            // to the log.
            throw new APIException(0, "JSONException");
        }

        return result;
    }
}
