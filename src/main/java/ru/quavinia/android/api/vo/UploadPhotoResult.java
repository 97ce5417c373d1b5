/*
 * Outcome of a photo upload: a result string, an Error object, the new photo id and whether the
 * photo became the avatar. Each getter returns an object or boxed value, so any of them may be
 * null.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.model.common.Error;

public class UploadPhotoResult {

    @SerializedName("result")
    String result;
    @SerializedName("error")
    Error error;
    @SerializedName("photo_id")
    String photoId;
    @SerializedName("is_avatar")
    Boolean avatar;

    public Boolean getAvatar() {
        return avatar;
    }

    public Error getError() {
        return error;
    }

    public String getPhotoId(){
        return photoId;
    }


    public String getResult() {
        return result;
    }
}
