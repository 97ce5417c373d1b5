/*
 * Gson-mapped gallery photo entry that toPhotoGallery copies field by field, in the order id,
 * login, 100 avatar and 180 avatar, into GlobalGallery.PhotoGallery.
 */
package ru.quavinia.android.comet.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.vo.GlobalGallery;

public class PhotoGallery {
    @SerializedName("id")
    Long id;

    @SerializedName("login")
    String login;

    @SerializedName("avatar_100")
    Uri avatar100;

    @SerializedName("avatar_180")
    Uri avatar180;

    public GlobalGallery.PhotoGallery toPhotoGallery() {
        return new GlobalGallery.PhotoGallery(id, login, avatar100, avatar180);
    }
}
