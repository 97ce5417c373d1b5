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
    private String commentText;
    private String commentAuthor;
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
        commentText = in.readString();
        commentAuthor = in.readString();
        tags = in.createStringArrayList();
    }

    public String getCommentTxt() {
        return commentTxt;
    }

    public String getPhotoTitle() {
        return photoTitle;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getCommentAuthor() {
        return commentAuthor;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setCommentTxt(String commentTxt) {
        this.commentTxt = commentTxt;
    }

    public void setPhotoTitle(String photoTitle) {
        this.photoTitle = photoTitle;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setCommentAuthor(String commentAuthor) {
        this.commentAuthor = commentAuthor;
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
        dest.writeString(commentText);
        dest.writeString(commentAuthor);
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
