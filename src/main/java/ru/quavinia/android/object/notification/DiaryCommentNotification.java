package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A comment on a diary entry.
 */
public class DiaryCommentNotification extends BaseNotification {

    private String diaryUrl;
    private String commentText;
    private List<String> tags;

    public DiaryCommentNotification() {
        super();
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected DiaryCommentNotification(Parcel in) {
        super(in);
        diaryUrl = in.readString();
        commentText = in.readString();
        tags = in.createStringArrayList();
    }

    public String getDiaryUrl() {
        return diaryUrl;
    }

    public String getCommentText() {
        return commentText;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setDiaryUrl(String diaryUrl) {
        this.diaryUrl = diaryUrl;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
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
        dest.writeString(diaryUrl);
        dest.writeString(commentText);
        dest.writeStringList(tags);
    }

    public static final Creator<DiaryCommentNotification> CREATOR = new Creator<DiaryCommentNotification>() {
        @Override
        public DiaryCommentNotification createFromParcel(Parcel in) {
            return new DiaryCommentNotification(in);
        }

        @Override
        public DiaryCommentNotification[] newArray(int size) {
            return new DiaryCommentNotification[size];
        }
    };
}
