/*
 * Adds the comment text, article title and tags to the common notification fields and parcels them
 * after BaseNotification's part. Its Parcel constructor reads the same three values in the same
 * order once super(in) has consumed the base fields.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A comment on an article.
 */
public class ArticleCommentNotification extends BaseNotification {

    private String commentText;
    private String articleTitle;
    private List<String> tags;

    public ArticleCommentNotification() {
        super();
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected ArticleCommentNotification(Parcel in) {
        // This must run first because the base fields come first in the Parcel.
        super(in);
        commentText = in.readString();
        articleTitle = in.readString();
        // A null tags list written by writeStringList comes back as null; otherwise the result is
        // a new ArrayList.
        tags = in.createStringArrayList();
    }

    public String getCommentText() {
        return commentText;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Defined here because BaseNotification is abstract and leaves describeContents to its
     * subclasses.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(commentText);
        dest.writeString(articleTitle);
        dest.writeStringList(tags);
    }

    /**
     * Looked up under the name CREATOR to rebuild this subtype, base fields included.
     */
    public static final Creator<ArticleCommentNotification> CREATOR = new Creator<ArticleCommentNotification>() {
        @Override
        public ArticleCommentNotification createFromParcel(Parcel in) {
            return new ArticleCommentNotification(in);
        }

        @Override
        public ArticleCommentNotification[] newArray(int size) {
            return new ArticleCommentNotification[size];
        }
    };
}
