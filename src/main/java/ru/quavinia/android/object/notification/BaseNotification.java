/*
 * Holds the fields every notification shares: sender, type, time, read and viewed state and the
 * actor's profile data, and flattens them into a Parcel. Subclasses call this class's Parcel
 * constructor and writeToParcel first and then append their own fields, so the base field order is
 * a contract for every subtype. The getXxxKey methods name the JSON keys for the actor's data;
 * each returns a fixed key here, and a subtype can override it. Being abstract, the class leaves
 * describeContents to concrete subclasses.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification (notifications): the fields every type has; the actor's fields are read under the keys the type names.
 */
public abstract class BaseNotification implements Parcelable {

    /**
     * senderId is a long and userId a String; they are separate fields, and neither is derived
     * from the other.
     */
    private long senderId;
    private String type;
    private String senderNickname;
    private long timestamp;
    private boolean read;
    private boolean viewed;
    private String avatarUrl;
    private String userId;
    private String title;
    private String gender;
    private String userStatus;
    private String city;
    private int age;
    private boolean verified;
    private boolean premium;

    /**
     * Leaves every field null, zero or false; subclasses fill them through the setters.
     */
    protected BaseNotification() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected BaseNotification(Parcel in) {
        // Reads fifteen values in write order. Subclasses read their own fields right after these,
        // so a change here without the matching write also shifts every subclass field.
        senderId = in.readLong();
        type = in.readString();
        senderNickname = in.readString();
        timestamp = in.readLong();
        read = in.readByte() != 0;
        viewed = in.readByte() != 0;
        avatarUrl = in.readString();
        userId = in.readString();
        title = in.readString();
        gender = in.readString();
        userStatus = in.readString();
        city = in.readString();
        age = in.readInt();
        verified = in.readByte() != 0;
        premium = in.readByte() != 0;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getType() {
        return type;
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

    public String getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getGender() {
        return gender;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public String getCity() {
        return city;
    }

    public int getAge() {
        return age;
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

    public void setType(String type) {
        this.type = type;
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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /** The JSON key of the actor's avatar, or null when the notification has none. */
    public String getAvatarKey() {
        // The base returns a fixed key; a subtype can override this method to name a different key
        // or null.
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
        // Each field maps to one read in the Parcel constructor: longs for senderId and timestamp,
        // one byte of 1 or 0 per boolean, an int for age, and strings that may be null.
        dest.writeLong(senderId);
        dest.writeString(type);
        dest.writeString(senderNickname);
        dest.writeLong(timestamp);
        // read and viewed are separate bytes, so one can be set without the other.
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeByte((byte) (viewed ? 1 : 0));
        dest.writeString(avatarUrl);
        dest.writeString(userId);
        dest.writeString(title);
        dest.writeString(gender);
        dest.writeString(userStatus);
        dest.writeString(city);
        dest.writeInt(age);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeByte((byte) (premium ? 1 : 0));
    }

}
