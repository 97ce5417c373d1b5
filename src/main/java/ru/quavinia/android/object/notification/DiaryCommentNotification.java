/*
 * Carries a comment, a diary title and a list of tags on top of the BaseNotification fields, and
 * passes them through a Parcel. writeToParcel appends the comment, the title and the tags after
 * the base fields, and the Parcel constructor, via CREATOR, reads them in that order.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A comment on a diary entry.
 */
public class DiaryCommentNotification extends BaseNotification {

    private String comment;
    private String diaryTitle;
    private List<String> tags;

    public DiaryCommentNotification() {
        super();
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected DiaryCommentNotification(Parcel in) {
        // Must come first, to match super.writeToParcel at the front of the written data.
        super(in);
        comment = in.readString();
        diaryTitle = in.readString();
        // A null tags field is written as a null marker and read back as null; an empty list comes
        // back as an empty ArrayList.
        tags = in.createStringArrayList();
    }

    public String getComment() {
        return comment;
    }

    public String getDiaryTitle() {
        return diaryTitle;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDiaryTitle(String diaryTitle) {
        this.diaryTitle = diaryTitle;
    }

    /**
     * Stores the caller's list without copying it.
     */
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
        dest.writeString(comment);
        dest.writeString(diaryTitle);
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
