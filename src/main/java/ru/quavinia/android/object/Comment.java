/*
 * Holds one photo comment as a mutable Parcelable whose fields are filled one by one through
 * setters. The server's values sit in fields whose names do not match them. The accessors after
 * the setters return those fields under the meanings they really hold, and getText likewise
 * returns imageUrl. Every stored field crosses a Parcel in one fixed order shared by writeToParcel
 * and the Parcel constructor, while level lives only in memory.
 */
package ru.quavinia.android.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import java.util.List;

/**
 * A photo comment (comments).
 */
public class Comment implements Parcelable {

    private List<String> attachments;
    private String quote;
    private long createdAt;
    private String text;
    private String authorName;
    private long modifiedAt;
    private long replyCount;
    private long likesCount;
    private String authorPhoto;
    private String imageUrl;
    private long score;
    private long votes;
    private String avatarSmallUrl;
    private String avatarLargeUrl;
    private boolean approved;
    private boolean hidden;
    private boolean flagged;
    private byte priority;

    public Comment() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected Comment(Parcel in) {
        // writeStringList and createStringArrayList form a pair: a null list comes back null and
        // an empty list comes back empty, and getUserStatus gives null for both.
        attachments = in.createStringArrayList();
        quote = in.readString();
        createdAt = in.readLong();
        text = in.readString();
        authorName = in.readString();
        modifiedAt = in.readLong();
        replyCount = in.readLong();
        likesCount = in.readLong();
        authorPhoto = in.readString();
        imageUrl = in.readString();
        score = in.readLong();
        votes = in.readLong();
        avatarSmallUrl = in.readString();
        avatarLargeUrl = in.readString();
        approved = in.readByte() != 0;
        hidden = in.readByte() != 0;
        flagged = in.readByte() != 0;
        // priority is already a byte, so it is read raw instead of being compared with zero like
        // the three flags above.
        priority = in.readByte();
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public String getQuote() {
        return quote;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /** The comment's text ("txt_safe"), which CommentsOperation stores under imageUrl. */
    public String getText() {
        // The text field is not returned here; it holds the author's login and is read by
        // getUserId.
        return imageUrl;
    }

    public String getAuthorName() {
        return authorName;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public long getReplyCount() {
        return replyCount;
    }

    public long getLikesCount() {
        return likesCount;
    }

    public String getAuthorPhoto() {
        return authorPhoto;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getScore() {
        return score;
    }

    public long getVotes() {
        return votes;
    }

    public String getAvatarSmallUrl() {
        return avatarSmallUrl;
    }

    public String getAvatarLargeUrl() {
        return avatarLargeUrl;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public byte getPriority() {
        return priority;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setReplyCount(long replyCount) {
        this.replyCount = replyCount;
    }

    public void setLikesCount(long likesCount) {
        this.likesCount = likesCount;
    }

    public void setAuthorPhoto(String authorPhoto) {
        this.authorPhoto = authorPhoto;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setVotes(long votes) {
        this.votes = votes;
    }

    public void setAvatarSmallUrl(String avatarSmallUrl) {
        this.avatarSmallUrl = avatarSmallUrl;
    }

    public void setAvatarLargeUrl(String avatarLargeUrl) {
        this.avatarLargeUrl = avatarLargeUrl;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    // CommentsOperation stores the server's fields under setters of other names: comment_id under
    // createdAt, user_id under score, tms under votes, login under text, name under authorName,
    // sex under authorPhoto, txt_safe under imageUrl, the author's states under attachments and
    // the presence of del_tms under flagged. The comments screen reads them back from there.

    private int level;

    /** The comment's id ("comment_id"). */
    public long getId() {
        return createdAt;
    }

    /** The author's login ("login"), which opens the author's profile. */
    public String getUserId() {
        return text;
    }

    /** The author's name ("name"). */
    public String getName() {
        return authorName;
    }

    /** The author's sex ("sex"). */
    public String getGender() {
        return authorPhoto;
    }

    /** When the comment was written ("tms"). */
    public long getTime() {
        return votes;
    }

    /** Whether the comment was deleted (the server sent "del_tms"). */
    public boolean isDeleted() {
        return flagged;
    }

    /** The author's state (the first of "states"), null for none. */
    public String getUserStatus() {
        // A null list and an empty one both give null, so callers need only a null check; with
        // states ["a", "b"] the result is "a".
        return attachments == null || attachments.isEmpty() ? null : attachments.get(0);
    }

    /** The author's avatar for the screen's density: "avatar_180" from xhdpi on, else "avatar_100". */
    public String getAvatarUrl(Context context) {
        // DENSITY_XHIGH is 320 dpi, so a 480 dpi screen gets avatarLargeUrl and a 240 dpi screen
        // gets avatarSmallUrl. The context must be non-null because its resources are read.
        return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH
                ? avatarLargeUrl : avatarSmallUrl;
    }

    /** The depth of the comment in the thread, set by the list (not sent by the server). */
    public int getLevel() {
        // level is neither written by writeToParcel nor read by the Parcel constructor, so a copy
        // rebuilt from a Parcel starts at 0 until setLevel runs again.
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read side must match this write for write: the string list first, then strings and
        // longs as listed, and the three flags and priority as the last four bytes.
        dest.writeStringList(attachments);
        dest.writeString(quote);
        dest.writeLong(createdAt);
        dest.writeString(text);
        dest.writeString(authorName);
        dest.writeLong(modifiedAt);
        dest.writeLong(replyCount);
        dest.writeLong(likesCount);
        dest.writeString(authorPhoto);
        dest.writeString(imageUrl);
        dest.writeLong(score);
        dest.writeLong(votes);
        dest.writeString(avatarSmallUrl);
        dest.writeString(avatarLargeUrl);
        // Each boolean becomes one byte, 1 or 0, and is read back as "not zero".
        dest.writeByte((byte) (approved ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeByte(priority);
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
