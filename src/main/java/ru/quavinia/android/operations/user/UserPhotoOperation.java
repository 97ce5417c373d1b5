/*
 * Fetches one photo of a user from the user/photo endpoint, asking by login and photo_id with
 * with_likes set to false. It converts the photo object of the reply into a UserPhoto stored in
 * the bundle under photo. Parsing succeeds or fails as a whole: a missing required key becomes an
 * APIException rather than a partly filled object.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.UserPhoto;
import ru.quavinia.android.operations.SingleOperation;

public class UserPhotoOperation extends SingleOperation {

    public UserPhotoOperation() {
        super("user/photo");
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject json = new JSONObject();
            json.put("login", getRequest().getString("login"));
            // Bundle.getLong yields 0 when photo_id is missing from the request, so the body then
            // carries a zero id.
            json.put("photo_id", getRequest().getLong("photo_id"));
            json.put("with_likes", false);
            return json;
        } catch (JSONException exc) {

            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject json = (JSONObject) result;
            json = json.getJSONObject("photo");
            // likes, photo_description, is_comments, allow_rate, photo_big and photo_180 are
            // required, and any missing one throws JSONException.
            long photoId = json.getLong("likes");
            String photoDesc = json.getString("photo_description");

            // comments_count falls back to 0 when it is absent or JSON null.
            long timeStamp = (json.has("comments_count") && !json.isNull("comments_count") ?json.getLong("comments_count"): 0);

            boolean isHidden = json.getBoolean("is_comments");
            boolean allowRate = json.getBoolean("allow_rate");
            String origUrl = json.getString("photo_big");
            // i_like and moderated default to false when absent, and moderated also treats JSON
            // null as false.
            boolean isLiked = (json.has("i_like") && json.getBoolean("i_like"))? true : false;
            boolean favorite = (json.has("moderated") && !json.isNull("moderated")) && json.getBoolean("moderated");
            String thumbUrl = json.getString("photo_180");

            UserPhoto userPhoto = new UserPhoto();
            userPhoto.setPhotoId(photoId);
            userPhoto.setHidden(isHidden);
            userPhoto.setRestricted(allowRate);
            userPhoto.setTimestamp(timeStamp);
            userPhoto.setDescription(photoDesc);
            userPhoto.setLiked(isLiked);
            userPhoto.setThumbnailUrl(origUrl);
            userPhoto.setFavorite(favorite);
            userPhoto.setOriginalUrl(thumbUrl);

            bundle.putParcelable("photo", userPhoto);

            return bundle;
        } catch (JSONException e) {
            // The JSONException is logged and rethrown as APIException with code 0.
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
