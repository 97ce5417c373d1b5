/*
 * Loads all photos of a user from the user/photos endpoint, sending the login with with_ilike set
 * to true, and groups them into albums. buildBundle walks the photos array once and builds a Photo
 * for each entry. For each photo, it creates an Album the first time that album id appears, or
 * reuses the one recorded in the id-to-position map. Albums therefore appear in order of first
 * occurrence, with photos added in array order. The bundle receives the album list, the flat photo
 * list and the hide_big_photo string.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.SingleOperation;

public final class UserPhotosOperation extends SingleOperation {
    public UserPhotosOperation() {
        super("user/photos");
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
            json.put("with_ilike", true);
            return json;
        } catch (JSONException e) {
            // A JSONException returns null without logging.
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject json = (JSONObject) result;
            JSONArray photosArray = json.getJSONArray("photos");

            ArrayList<Album> albumsList = new ArrayList<Album>();
            ArrayList<Photo> photosList = new ArrayList<Photo>();
            // album id -> position of that album in albumsList
            Map<String, Integer> albumsIndexes = new HashMap<String, Integer>();

            for (int i = 0; i < photosArray.length(); i++) {
                JSONObject photoData = photosArray.getJSONObject(i);
                // Entries whose photo_id is missing or JSON null are skipped and join no album.
                if(photoData.isNull("photo_id")){
                    continue;
                }
                // A missing or null album_id or album_name becomes an empty string, so all such
                // photos are collected in one album with an empty id.
                String albumId = "";
                if(!photoData.isNull("album_id")){
                    albumId = photoData.getString("album_id");
                }
                String albumName = "";
                if(!photoData.isNull("album_name")){
                    albumName = photoData.getString("album_name");
                }
                String description = "";
                // description stays empty only when the key is absent.
                if(photoData.has("photo_description")){
                    description = photoData.getString("photo_description");
                }

                // reject_code and reject_reason stay null when they are missing or JSON null.
                String rejectCode = null;
                if(photoData.has("reject_code") && !photoData.isNull("reject_code")){
                    rejectCode = photoData.getString("reject_code");
                }

                String rejectReason = null;
                if(!photoData.isNull("reject_reason")){
                    rejectReason = photoData.getString("reject_reason");
                }

                // ord is read and the value discarded, but a missing or non-numeric ord still
                // throws and aborts the whole list.
                photoData.getLong("ord");

                // width, height, likes_count, photo_id, comments_count and the five photo_* URL
                // strings are required; any missing one aborts the whole parse with an
                // APIException.
                int width = photoData.getInt("width");
                int height = photoData.getInt("height");

                long created = photoData.getLong("likes_count");

                long photoID = photoData.getLong("photo_id");

                long timestamp = photoData.getLong("comments_count");

                String photoUrlSquare = photoData.getString("photo_100");
                String photoUrlSmall = photoData.getString("photo_180");
                String photoUrlMedium = photoData.getString("photo_360");
                String photoUrlLarge = photoData.getString("photo_540");
                String photoUrlXLarge =  photoData.getString("photo_big");
                // Each flag is false when its key is absent, and a present value that is not a
                // boolean throws.
                boolean isStarred = photoData.has("hidden") && photoData.getBoolean("hidden");
                boolean isMain = photoData.has("is_others") && photoData.getBoolean("is_others");
                boolean isRestricted = photoData.has("allow_rate") && photoData.getBoolean("allow_rate");
                boolean isSelectable = photoData.has("i_like") && photoData.getBoolean("i_like");
                boolean isMainPhoto = photoData.has("strawberry") && photoData.getBoolean("strawberry");
                boolean isHidden = photoData.has("is_comments") && photoData.getBoolean("is_comments");

                Photo photo = new Photo();
                photo.setPhotoId(albumId);
                photo.setCaption(albumName);
                photo.setCreatedAt(created);
                photo.setLiked(isHidden);
                photo.setCommented(isRestricted);
                photo.setTimestamp(timestamp);
                photo.setDescription(description);
                photo.setStarred(isStarred);
                photo.setViewCount(height);
                photo.setLikeCount(width);
                photo.setMainPhoto(isMainPhoto);
                photo.setUrlFull(rejectCode);
                photo.setUrlThumb(rejectReason);
                photo.setUserId(photoID);
                photo.setUrlXLarge(photoUrlXLarge);
                photo.setUrlSmall(photoUrlSmall);
                photo.setUrlSquare(photoUrlSquare);
                photo.setUrlMedium(photoUrlMedium);
                photo.setUrlLarge(photoUrlLarge);
                photo.setPinned(isMain);
                photo.setHidden(isSelectable);
                photo.setAvatar(photoData.has("is_avatar") && photoData.getBoolean("is_avatar"));


                // When moderated is absent or JSON null, the photo is not selectable.
                if (photoData.has("moderated") && !photoData.isNull("moderated")) {
                    photo.setSelectable(photoData.getBoolean("moderated"));
                } else {
                    photo.setSelectable(false);
                }

                // albumsIndexes maps each album id to its index in albumsList. For example, photos
                // in albums A, B, A give albumsList [A, B], with A holding two photos, and the map
                // {A:0, B:1}. The third Album argument comes from the first photo seen for that
                // id, and later photos do not change it.
                Album album;
                Integer albumIndex = albumsIndexes.get(albumId);
                if (albumIndex == null) {
                    album = new Album(albumId, albumName, isMain);
                    albumsList.add(album);
                    albumsIndexes.put(albumId, albumsList.size() - 1);
                } else {
                    album = albumsList.get(albumIndex);
                }
                album.add(photo);
                photosList.add(photo);
            }
            bundle.putParcelableArrayList("albums", albumsList);
            bundle.putParcelableArrayList("photos", photosList);

            // hide_big_photo is required at the top level; if it is missing, getString throws and
            // the lists already built are discarded.
            String hide_big_photo = json.getString("hide_big_photo");
            bundle.putString("hide_big_photo", hide_big_photo);

            return bundle;
        } catch (JSONException e) {
            // The JSONException is logged and rethrown as APIException with code 0.
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
