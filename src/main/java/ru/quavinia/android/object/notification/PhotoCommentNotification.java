/*
 * Carries a photo URL, a comment text, a photo id, a tag list and a comment author on top of the
 * BaseNotification fields, and passes them through a Parcel. writeToParcel writes the base fields
 * and then these five values in declaration order, mixing strings, an int and a string list. The
 * Parcel constructor, via CREATOR, must read each one with the matching type at the same position.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A comment on a photo.
 */
public class PhotoCommentNotification extends BaseNotification {

    private String photoUrl;
    private String commentText;
    private int photoId;
    private List<String> tags;
    private String commentAuthor;

    public PhotoCommentNotification() {
        super();
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected PhotoCommentNotification(Parcel in) {
        super(in);
        photoUrl = in.readString();
        commentText = in.readString();
        // The int sits between two strings in the parcel. Reading it with readString, or out of
        // order, would shift every later field.
        photoId = in.readInt();
        // Null tags are written as a null marker and come back as null.
        tags = in.createStringArrayList();
        commentAuthor = in.readString();
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getCommentText() {
        return commentText;
    }

    public int getPhotoId() {
        return photoId;
    }

    /**
     * Returns the stored list, not a copy.
     */
    public List<String> getTags() {
        return tags;
    }

    public String getCommentAuthor() {
        return commentAuthor;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setCommentAuthor(String commentAuthor) {
        this.commentAuthor = commentAuthor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(photoUrl);
        dest.writeString(commentText);
        dest.writeInt(photoId);
        dest.writeStringList(tags);
        dest.writeString(commentAuthor);
    }

    public static final Creator<PhotoCommentNotification> CREATOR = new Creator<PhotoCommentNotification>() {
        @Override
        public PhotoCommentNotification createFromParcel(Parcel in) {
            return new PhotoCommentNotification(in);
        }

        @Override
        public PhotoCommentNotification[] newArray(int size) {
            return new PhotoCommentNotification[size];
        }
    };
}
