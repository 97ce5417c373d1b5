/*
 * Holds the start-screen gallery that Gson reads from the "gallery" key. Each PhotoGallery entry
 * carries an id, a login and two avatar URIs.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The paid gallery of the start screen.
 */
public class GlobalGallery {
    @SerializedName("gallery")
    private List<PhotoGallery> photos;

    /**
     * Returns null when the response has no "gallery" key, since nothing else here sets the list.
     */
    public List<PhotoGallery> getPhotos() {
        return photos;
    }

    public static class PhotoGallery {
        @SerializedName("id")
        private Long itemId;
        @SerializedName("login")
        private String login;
        @SerializedName("avatar_100")
        private Uri avatar100;
        @SerializedName("avatar_180")
        private Uri avatar180;

        /**
         * Builds an entry by hand, outside JSON parsing; every argument is stored as given, nulls
         * included.
         */
        public PhotoGallery(Long itemId, String login, Uri avatar100, Uri avatar180) {
            this.itemId = itemId;
            this.login = login;
            this.avatar100 = avatar100;
            this.avatar180 = avatar180;
        }

        public Long getItemId() {
            return itemId;
        }

        public String getLogin() {
            return login;
        }

        public Uri getAvatar100() {
            return avatar100;
        }

        public Uri getAvatar180() {
            return avatar180;
        }
    }
}
