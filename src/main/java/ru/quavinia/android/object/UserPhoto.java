/*
 * Describes one photo of a user, with an id, a timestamp, URLs, a description and liked,
 * favourite, hidden and restricted flags, and carries it through a Parcel. It starts empty and is
 * filled by setters. writeToParcel and the Parcel constructor walk the same field order: two
 * longs, three strings and four one-byte flags, interleaved.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of a user (user/photo).
 */
public class UserPhoto implements Parcelable {

    private long photoId;
    private boolean hidden;
    private boolean restricted;
    private long timestamp;
    private String description;
    private boolean liked;
    private String thumbnailUrl;
    private boolean favorite;
    private String originalUrl;

    /**
     * Leaves URLs and description null, and the id, timestamp and flags zero or false, until they
     * are set.
     */
    public UserPhoto() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected UserPhoto(Parcel in) {
        // Each read mirrors one write: long, byte, byte, long, string, byte, string, byte, string.
        // Reading a long where a byte was written would misalign every field that follows.
        photoId = in.readLong();
        hidden = in.readByte() != 0;
        restricted = in.readByte() != 0;
        timestamp = in.readLong();
        description = in.readString();
        liked = in.readByte() != 0;
        thumbnailUrl = in.readString();
        favorite = in.readByte() != 0;
        originalUrl = in.readString();
    }

    public long getPhotoId() {
        return photoId;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDescription() {
        return description;
    }

    public boolean isLiked() {
        return liked;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as 1 or 0 and come back with != 0; strings may be null and are restored
        // as null.
        dest.writeLong(photoId);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (restricted ? 1 : 0));
        dest.writeLong(timestamp);
        dest.writeString(description);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeString(thumbnailUrl);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeString(originalUrl);
    }

    /**
     * Android finds this field by the name CREATOR; newArray gives an array of nulls of the
     * requested size.
     */
    public static final Creator<UserPhoto> CREATOR = new Creator<UserPhoto>() {
        @Override
        public UserPhoto createFromParcel(Parcel in) {
            return new UserPhoto(in);
        }

        @Override
        public UserPhoto[] newArray(int size) {
            return new UserPhoto[size];
        }
    };
}
