/*
 * Carries a comment text, a photo title and URL, a community name and a list of tags on top of the
 * BaseNotification fields, and passes them through a Parcel. writeToParcel writes the base fields,
 * then the four strings, then the tag list. The Parcel constructor, via CREATOR, reads them back
 * in exactly that order, so any added field must go at the same position in both.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A comment on a community photo.
 */
public class CommunityPhotoCommentNotification extends BaseNotification {

    private String commentTxt;
    private String photoTitle;
    private String photoUrl;
    private String communityName;
    private List<String> tags;

    public CommunityPhotoCommentNotification() {
        super();
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected CommunityPhotoCommentNotification(Parcel in) {
        super(in);
        commentTxt = in.readString();
        photoTitle = in.readString();
        photoUrl = in.readString();
        communityName = in.readString();
        // writeStringList writes a null list as a marker that createStringArrayList turns back
        // into null. A null tags field therefore stays null after the round trip rather than
        // becoming an empty list.
        tags = in.createStringArrayList();
    }

    public String getCommentTxt() {
        return commentTxt;
    }

    public String getPhotoTitle() {
        return photoTitle;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getCommunityName() {
        return communityName;
    }

    /**
     * Returns the stored list itself, so changes made through it change this notification.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setCommentTxt(String commentTxt) {
        this.commentTxt = commentTxt;
    }

    public void setPhotoTitle(String photoTitle) {
        this.photoTitle = photoTitle;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(commentTxt);
        dest.writeString(photoTitle);
        dest.writeString(photoUrl);
        dest.writeString(communityName);
        dest.writeStringList(tags);
    }

    public static final Creator<CommunityPhotoCommentNotification> CREATOR = new Creator<CommunityPhotoCommentNotification>() {
        @Override
        public CommunityPhotoCommentNotification createFromParcel(Parcel in) {
            return new CommunityPhotoCommentNotification(in);
        }

        @Override
        public CommunityPhotoCommentNotification[] newArray(int size) {
            return new CommunityPhotoCommentNotification[size];
        }
    };
}
