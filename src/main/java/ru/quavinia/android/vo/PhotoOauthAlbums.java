/*
 * Gson reads the "albums" list into OauthAlbum objects; the list is null when the key is absent.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Albums of a social network.
 */
public class PhotoOauthAlbums {
    @SerializedName("albums")
    private List<OauthAlbum> albums;

    public List<OauthAlbum> getAlbums() {
        return albums;
    }
}
