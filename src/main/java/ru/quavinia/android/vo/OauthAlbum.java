/*
 * Gson reads the album's id, title, cover and cover URL strings, and the Parcelable methods carry
 * the same four fields through a Parcel. A Parcel holds values by position, not by name, so the
 * constructor must read them in the order writeToParcel writes them: id, title, cover, coverUrl.
 */
package ru.quavinia.android.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An album of a social network (handed to the album screens in their intents).
 */
public class OauthAlbum implements Parcelable {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("cover")
    private String cover;
    @SerializedName("cover_url")
    private String coverUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Used by CREATOR; changing the order of these reads without changing writeToParcel to match
     * would swap the fields.
     */
    protected OauthAlbum(Parcel in) {
        id = in.readString();
        title = in.readString();
        cover = in.readString();
        coverUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(coverUrl);
    }

    @Override
    public int describeContents() {
        // Zero because the album holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this field by its name to rebuild albums from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<OauthAlbum> CREATOR = new Creator<OauthAlbum>() {
        @Override
        public OauthAlbum createFromParcel(Parcel in) {
            return new OauthAlbum(in);
        }

        @Override
        public OauthAlbum[] newArray(int size) {
            return new OauthAlbum[size];
        }
    };
}
