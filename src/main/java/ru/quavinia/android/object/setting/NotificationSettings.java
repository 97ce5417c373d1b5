/*
 * Holds a user's notification preferences: six sound values kept as strings and six on/off flags
 * for email and push delivery, each with a plain getter and setter. It is Parcelable, so an
 * instance can be flattened into an Android Parcel and rebuilt from one through CREATOR.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, or
 * values land in the wrong fields.
 */
package ru.quavinia.android.object.setting;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationSettings implements Parcelable{

    /**
     * Sound fields may be null; Parcel writes and reads null strings, so a null survives the round
     * trip as null.
     */
    private String messageSound;
    private String likeSound;
    private String guestSound;
    private String giftSound;
    private String favoriteSound;
    private String chatSound;
    /**
     * On an instance made with the no-argument constructor, every flag starts as false.
     */
    private boolean emailLikes;
    private boolean emailMessages;
    private boolean pushLikes;
    private boolean pushGuests;
    private boolean pushMessages;
    private boolean pushGifts;

    public String getGiftSound() {
        return giftSound;
    }

    public String getMessageSound() {
        return messageSound;
    }

    public String getGuestSound() {
        return guestSound;
    }

    public String getFavoriteSound() {
        return favoriteSound;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is zero.
        return 0;
    }

    public String getChatSound() {
        return chatSound;
    }

    public String getLikeSound() {
        return likeSound;
    }

    public boolean isPushLikes() {
        return pushLikes;
    }

    public boolean isPushGuests() {
        return pushGuests;
    }

    public boolean isPushMessages() {
        return pushMessages;
    }

    public boolean isEmailLikes() {
        return emailLikes;
    }

    public boolean isEmailMessages() {
        return emailMessages;
    }

    public boolean isPushGifts() {
        return pushGifts;
    }

    public void setPushLikes(boolean pushLikes) {
        this.pushLikes = pushLikes;
    }

    public void setPushGuests(boolean pushGuests) {
        this.pushGuests = pushGuests;
    }

    public void setGiftSound(String giftSound) {
        this.giftSound = giftSound;
    }

    public void setPushMessages(boolean pushMessages) {
        this.pushMessages = pushMessages;
    }

    public void setMessageSound(String messageSound) {
        this.messageSound = messageSound;
    }

    public void setGuestSound(String guestSound) {
        this.guestSound = guestSound;
    }

    public void setFavoriteSound(String favoriteSound) {
        this.favoriteSound = favoriteSound;
    }

    public void setChatSound(String chatSound) {
        this.chatSound = chatSound;
    }

    public void setLikeSound(String likeSound) {
        this.likeSound = likeSound;
    }

    public void setEmailLikes(boolean emailLikes) {
        this.emailLikes = emailLikes;
    }

    public void setEmailMessages(boolean emailMessages) {
        this.emailMessages = emailMessages;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the six strings first, then the six flags as ints. The flag order here
        // (emailLikes, emailMessages, pushMessages, pushGuests, pushGifts, pushLikes) differs from
        // the field declaration order, and it is the order the Parcel constructor must follow.
        parcel.writeString(messageSound);
        parcel.writeString(likeSound);
        parcel.writeString(guestSound);
        parcel.writeString(giftSound);
        parcel.writeString(favoriteSound);
        parcel.writeString(chatSound);
        // Booleans are written as ints: true as 1, false as 0.
        parcel.writeInt(emailLikes ? 1 : 0);
        parcel.writeInt(emailMessages ? 1 : 0);
        parcel.writeInt(pushMessages ? 1 : 0);
        parcel.writeInt(pushGuests ? 1 : 0);
        parcel.writeInt(pushGifts ? 1 : 0);
        parcel.writeInt(pushLikes ? 1 : 0);
    }

    /**
     * Android uses this to rebuild instances and arrays when the object is read back from a
     * Parcel; the field must be public, static and named CREATOR.
     */
    public static final Parcelable.Creator<NotificationSettings> CREATOR = new Parcelable.Creator<NotificationSettings>() {
        @Override
        public NotificationSettings createFromParcel(Parcel parcel) {
            return new NotificationSettings(parcel);
        }

        @Override
        public NotificationSettings[] newArray(int i) {
            return new NotificationSettings[i];
        }
    };

    public NotificationSettings() {

    }

    public void setPushGifts(boolean pushGifts) {
        this.pushGifts = pushGifts;
    }

    /**
     * Reads in exactly the write order; changing one side without the other shifts every later
     * value into the wrong field.
     */
    public NotificationSettings(Parcel parcel) {
        messageSound = parcel.readString();
        likeSound = parcel.readString();
        guestSound = parcel.readString();
        giftSound = parcel.readString();
        favoriteSound = parcel.readString();
        chatSound = parcel.readString();
        // Only 1 reads as true, so any other int, such as 2, yields false.
        emailLikes = parcel.readInt() == 1;
        emailMessages = parcel.readInt() == 1;
        pushMessages = parcel.readInt() == 1;
        pushGuests = parcel.readInt() == 1;
        pushGifts = parcel.readInt() == 1;
        pushLikes = parcel.readInt() == 1;
    }
}
