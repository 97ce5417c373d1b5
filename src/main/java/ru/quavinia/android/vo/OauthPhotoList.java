/*
 * Gson-read list of photo strings under "photos"; it is null when the key is missing.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Photos of an album of a social network.
 */
public class OauthPhotoList {
    @SerializedName("photos")
    private List<String> photos;

    public List<String> getPhotos() {
        return photos;
    }
}
