/*
 * Holds one photo's ids, caption, description, seven image URLs of different sizes, like and view
 * counts, two time values and eight flags, and moves it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor form one contract: they must handle the
 * fields in the same order, with every boolean carried as an int 1 or 0. CREATOR is what the
 * platform calls to rebuild an instance. Several fields are reachable through two getters with
 * different names, so one setter changes both views. getUrlForDensity picks a size URL from the
 * screen density.
 */
package ru.quavinia.android.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import ru.quavinia.android.utils.HasAvatar;

public class Photo implements Parcelable, HasAvatar {
    /**
     * The platform finds this object by the field name CREATOR when unparceling; createFromParcel
     * hands the parcel to the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
    private String photoId;
    private long userId;
    private long albumId;

    private String caption;
    private String description;
    private String urlFull;
    private String urlThumb;
    private String urlSquare;
    private String urlSmall;
    private String urlMedium;
    private String urlLarge;
    private String urlXLarge;
    private long createdAt;

    private int likeCount;
    private int viewCount;

    private boolean liked;
    private boolean commented;

    private boolean mainPhoto;
    private boolean hidden;
    private boolean starred;
    private boolean pinned;
    private boolean selectable;

    private long timestamp;

    private boolean avatar;

    /**
     * Leaves every string null, every number at zero and every flag false until setters fill them.
     */
    public Photo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: one string, four longs, two ints, nine
     * strings, then eight flags. Adding or moving a field on one side only shifts every later read
     * and garbles the rest of the object.
     */
    public Photo(Parcel parcel) {
        photoId = parcel.readString();
        userId = parcel.readLong();
        albumId = parcel.readLong();
        // timestamp comes before createdAt here and in writeToParcel; both are longs, so swapping
        // just one side would exchange them without any error.
        timestamp = parcel.readLong();
        createdAt = parcel.readLong();
        likeCount = parcel.readInt();
        viewCount = parcel.readInt();
        caption = parcel.readString();
        description = parcel.readString();
        urlFull = parcel.readString();
        urlThumb = parcel.readString();
        urlSquare = parcel.readString();
        urlSmall = parcel.readString();
        urlMedium = parcel.readString();
        urlLarge = parcel.readString();
        urlXLarge = parcel.readString();
        // Flags arrive as ints and only 1 maps to true; 0 or any other value reads as false.
        liked = parcel.readInt() == 1;
        commented = parcel.readInt() == 1;
        mainPhoto = parcel.readInt() == 1;
        hidden = parcel.readInt() == 1;
        starred = parcel.readInt() == 1;
        pinned = parcel.readInt() == 1;
        selectable = parcel.readInt() == 1;
        avatar = parcel.readInt() == 1;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setUrlSquare(String urlSquare) {
        this.urlSquare = urlSquare;
    }

    public void setUrlSmall(String urlSmall) {
        this.urlSmall = urlSmall;
    }

    public void setUrlMedium(String urlMedium) {
        this.urlMedium = urlMedium;
    }

    public void setUrlLarge(String urlLarge) {
        this.urlLarge = urlLarge;
    }

    public void setUrlXLarge(String urlXLarge) {
        this.urlXLarge = urlXLarge;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUrlFull(String urlFull) {
        this.urlFull = urlFull;
    }

    public void setUrlThumb(String urlThumb) {
        this.urlThumb = urlThumb;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setMainPhoto(boolean mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public boolean hasAvatarImage() {
        // The HasAvatar answer comes from the selectable flag, the same field isModerated returns
        // and setSelectable sets.
        return selectable;
    }

    @Override
    public boolean isAvatarPrivate() {
        // Comes from mainPhoto, the same field isIntimate returns and setMainPhoto sets.
        return mainPhoto;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getCaption() {
        return caption;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getUrlSmall() {
        return urlSmall;
    }

    public String getUrlMedium() {
        return urlMedium;
    }

    public String getUrlLarge() {
        return urlLarge;
    }

    public String getUrlXLarge() {
        return urlXLarge;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Returns the large, medium or small URL for the device's density bucket, read from the
     * context's resources; the result is whatever that field holds, or null if it was never set.
     */
    public String getUrlForDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int dpi = metrics.densityDpi;
        // DENSITY_XXHIGH (480) is below DENSITY_XXXHIGH (640), so every density from 480 up takes
        // this branch; a 560 dpi screen gets the large URL.
        if (dpi >= DisplayMetrics.DENSITY_XXXHIGH || dpi >= DisplayMetrics.DENSITY_XXHIGH) {
            return getUrlLarge();
        } else if (dpi >= DisplayMetrics.DENSITY_XHIGH) {
            return getUrlMedium();
        } else {
            return getUrlSmall();
        }
    }

    public String getUrlFull() {
        return urlFull;
    }

    public String getUrlThumb() {
        return urlThumb;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isCommented() {
        return commented;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setCommented(boolean commented) {
        this.commented = commented;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString also stores null, and readString gives the null back, so unset
        // strings survive the round trip.
        dest.writeString(photoId);
        dest.writeLong(userId);
        dest.writeLong(albumId);
        dest.writeLong(timestamp);
        dest.writeLong(createdAt);
        dest.writeInt(likeCount);
        dest.writeInt(viewCount);
        dest.writeString(caption);
        dest.writeString(description);
        dest.writeString(urlFull);
        dest.writeString(urlThumb);
        dest.writeString(urlSquare);
        dest.writeString(urlSmall);
        dest.writeString(urlMedium);
        dest.writeString(urlLarge);
        dest.writeString(urlXLarge);
        // Booleans go out as 1 or 0, matching the == 1 test on the read side.
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(commented ? 1 : 0);
        dest.writeInt(mainPhoto ? 1 : 0);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(starred ? 1 : 0);
        dest.writeInt(pinned ? 1 : 0);
        dest.writeInt(selectable ? 1 : 0);
        dest.writeInt(avatar ? 1 : 0);
    }

    /** The photo's comment count, as UserPhotosOperation stores it. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    // UserPhotosOperation stores the server's photo_id under userId, album_id under photoId,
    // hidden under starred, is_comments under liked and allow_rate under commented; the photo
    // edit screen reads them back from there.

    /** The photo's id ("photo_id"). */
    public long getId() {
        // Reads the same userId field as getUserId, so setUserId changes both.
        return userId;
    }

    /** The id of the photo's album ("album_id"). */
    public String getAlbumId() {
        // Reads the photoId field, so getPhotoId and setPhotoId see the same value.
        return photoId;
    }

    /** Whether the photo lies in the hidden album ("hidden"), the last of the albums. */
    public boolean isInLastAlbum() {
        // Shares the starred field with isStarred and setStarred.
        return starred;
    }

    /** Whether others may comment on the photo ("is_comments"). */
    public boolean isCommentsAllowed() {
        // Shares the liked field with isLiked and setLiked.
        return liked;
    }

    /** Whether others may like the photo ("allow_rate"). */
    public boolean isLikesAllowed() {
        // Shares the commented field with isCommented and setCommented.
        return commented;
    }

    /** Whether the photo is the user's avatar ("is_avatar"). */
    public boolean isAvatar() {
        return avatar;
    }

    // The photos list reads the other fields the operation stores under other names: album_name
    // (caption), moderated (selectable), strawberry (mainPhoto), reject_code (urlFull) and
    // reject_reason (urlThumb).

    /** The name of the photo's album ("album_name"). */
    public String getAlbumName() {
        // Shares the caption field with getCaption and setCaption.
        return caption;
    }

    /** Whether moderators passed the photo ("moderated"). */
    public boolean isModerated() {
        // Shares the selectable field with hasAvatarImage and setSelectable.
        return selectable;
    }

    /** Whether the photo is intimate ("strawberry"). */
    public boolean isIntimate() {
        // Shares the mainPhoto field with isAvatarPrivate and setMainPhoto.
        return mainPhoto;
    }

    /** The photo's picture ("photo_big"). */
    public String getUrl() {
        // Shares urlXLarge with getUrlXLarge and setUrlXLarge; getUrlForDensity never picks this
        // size.
        return urlXLarge;
    }

    /** The photo's moderation status ("reject_code", e.g. require_verify). */
    public String getStatus() {
        // Shares urlFull with getUrlFull and setUrlFull.
        return urlFull;
    }

    /** Why moderators turned the photo down ("reject_reason"). */
    public String getRejectMessage() {
        // Shares urlThumb with getUrlThumb and setUrlThumb.
        return urlThumb;
    }

    public void setAvatar(boolean avatar) {
        this.avatar = avatar;
    }
}
