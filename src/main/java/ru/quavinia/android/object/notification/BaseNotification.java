package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification (notifications): the fields every type has; the actor's fields are read under the keys the type names.
 */
public abstract class BaseNotification implements Parcelable {

    private long senderId;
    private String senderName;
    private String senderNickname;
    private long timestamp;
    private boolean read;
    private boolean viewed;
    private String avatarUrl;
    private String message;
    private String title;
    private String body;
    private String link;
    private String imageUrl;
    private int count;
    private boolean verified;
    private boolean premium;

    protected BaseNotification() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected BaseNotification(Parcel in) {
        senderId = in.readLong();
        senderName = in.readString();
        senderNickname = in.readString();
        timestamp = in.readLong();
        read = in.readByte() != 0;
        viewed = in.readByte() != 0;
        avatarUrl = in.readString();
        message = in.readString();
        title = in.readString();
        body = in.readString();
        link = in.readString();
        imageUrl = in.readString();
        count = in.readInt();
        verified = in.readByte() != 0;
        premium = in.readByte() != 0;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isViewed() {
        return viewed;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCount() {
        return count;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /** The JSON key of the actor's avatar, or null when the notification has none. */
    public String getAvatarKey() {
        return "actor_avatar_180";
    }

    /** The JSON key of the actor's login, or null when the notification has none. */
    public String getLoginKey() {
        return "actor_login";
    }

    /** The JSON key of the actor's name, or null when the notification has none. */
    public String getNameKey() {
        return "actor_name";
    }

    /** The JSON key of the actor's sex, or null when the notification has none. */
    public String getSexKey() {
        return "actor_sex";
    }

    /** The JSON key of the actor's state, or null when the notification has none. */
    public String getStateKey() {
        return "actor_state";
    }

    /** The JSON key of the actor's city, or null when the notification has none. */
    public String getCityKey() {
        return "actor_city";
    }

    /** The JSON key of the actor's age, or null when the notification has none. */
    public String getAgeKey() {
        return "actor_age";
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(senderId);
        dest.writeString(senderName);
        dest.writeString(senderNickname);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeByte((byte) (viewed ? 1 : 0));
        dest.writeString(avatarUrl);
        dest.writeString(message);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(link);
        dest.writeString(imageUrl);
        dest.writeInt(count);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeByte((byte) (premium ? 1 : 0));
    }

}
