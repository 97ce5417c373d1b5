/*
 * Carries one gallery's id, name, thumbnail URL and cover URL between Android components as a
 * Parcelable. An instance is either built empty and filled through setters, or rebuilt from a
 * parcel through CREATOR. The parcel layout is one long followed by three strings.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoAvailableGallery implements Parcelable {

    /**
     * The platform looks this up by the name CREATOR and calls createFromParcel to rebuild an
     * instance.
     */
    public static final Parcelable.Creator<PhotoAvailableGallery> CREATOR = new Parcelable.Creator<PhotoAvailableGallery>() {
        public PhotoAvailableGallery createFromParcel(Parcel source) {
            return new PhotoAvailableGallery(source);
        }

        public PhotoAvailableGallery[] newArray(int size) {
            return new PhotoAvailableGallery[size];
        }
    };
    private long galleryId;
    private String name;
    private String thumbUrl;
    private String coverUrl;

    public PhotoAvailableGallery() {
    }

    /**
     * Must read in writeToParcel's order: galleryId, name, thumbUrl, coverUrl. The three strings
     * share a type, so reordering only one side would swap values without an error.
     */
    public PhotoAvailableGallery(Parcel in) {
        galleryId = in.readLong();
        name = in.readString();
        thumbUrl = in.readString();
        coverUrl = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public long getGalleryId() {
        return galleryId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setGalleryId(long galleryId) {
        this.galleryId = galleryId;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(galleryId);
        dest.writeString(name);
        dest.writeString(thumbUrl);
        dest.writeString(coverUrl);
    }
}
