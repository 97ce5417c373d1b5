/*
 * Holds one photo-gallery entry: small and large image URLs, a photo id and an item id, a link,
 * the owner's login and a moderation state string. Setters fill it field by field, and it passes
 * between components as a Parcelable whose seven values are written and read in one fixed order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the photo gallery (global/gallery).
 */
public class PhotoGallery implements Parcelable {

    private String smallAvatarUrl;
    private String largeAvatarUrl;
    /**
     * photoId and itemId are separate longs, and a new entry has both at 0 until they are set.
     */
    private long photoId;
    private long itemId;
    private String link;
    private String login;
    /** The moderation state of one's own photo offered for the gallery: allow, wait or disallow. */
    private String state;

    public PhotoGallery() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected PhotoGallery(Parcel in) {
        smallAvatarUrl = in.readString();
        largeAvatarUrl = in.readString();
        photoId = in.readLong();
        itemId = in.readLong();
        link = in.readString();
        login = in.readString();
        // state is read last, matching its last place in writeToParcel; a new field added in
        // between would need the same slot on both sides.
        state = in.readString();
    }

    public String getSmallAvatarUrl() {
        return smallAvatarUrl;
    }

    public String getLargeAvatarUrl() {
        return largeAvatarUrl;
    }

    public long getPhotoId() {
        return photoId;
    }

    public long getItemId() {
        return itemId;
    }

    public String getLink() {
        return link;
    }

    public String getLogin() {
        return login;
    }

    public void setSmallAvatarUrl(String smallAvatarUrl) {
        this.smallAvatarUrl = smallAvatarUrl;
    }

    public void setLargeAvatarUrl(String largeAvatarUrl) {
        this.largeAvatarUrl = largeAvatarUrl;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getState() {
        return state;
    }

    /**
     * Accepts any string; nothing here checks the value against the three listed states.
     */
    public void setState(String state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(smallAvatarUrl);
        dest.writeString(largeAvatarUrl);
        // Ids are written as longs, so values beyond the int range survive the trip.
        dest.writeLong(photoId);
        dest.writeLong(itemId);
        dest.writeString(link);
        dest.writeString(login);
        dest.writeString(state);
    }

    public static final Creator<PhotoGallery> CREATOR = new Creator<PhotoGallery>() {
        @Override
        public PhotoGallery createFromParcel(Parcel in) {
            return new PhotoGallery(in);
        }

        @Override
        public PhotoGallery[] newArray(int size) {
            return new PhotoGallery[size];
        }
    };
}
