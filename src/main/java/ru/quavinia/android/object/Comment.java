package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;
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

    public String getText() {
        return text;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
