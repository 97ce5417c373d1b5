/*
 * Holds a chat contact's user details, message counters and state, and serves as both the contact
 * and its user: getUser returns the object itself and getId returns the login. As a HasAvatar it
 * offers only the avatar100 link and treats an unmoderated contact's avatar as private. Every
 * field except unreadCount is fixed by the constructor; setUnreadCount can change that one. All
 * fourteen fields cross a Parcel in one shared order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.utils.HasAvatar;

/**
 * A chat contact: the user, message counts, last message and state.
 */
public class Contact implements Parcelable, HasAvatar {

    private String login;
    private String name;
    private short age;
    private String sex;
    private boolean online;
    private String lastSeen;
    private String avatar100;
    private String avatar180;
    private int totalCount;
    private int unreadCount;
    private long lastMessageId;
    private ArrayList<String> status;
    private boolean moderated;
    private boolean videochatEnabled;

    public Contact(String login, String name, short age, String sex, boolean online, String lastSeen, String avatar100, String avatar180, int totalCount, int unreadCount, long lastMessageId, ArrayList<String> status, boolean moderated, boolean videochatEnabled) {
        this.login = login;
        this.name = name;
        this.age = age;
        this.sex = sex;
        this.online = online;
        this.lastSeen = lastSeen;
        this.avatar100 = avatar100;
        this.avatar180 = avatar180;
        this.totalCount = totalCount;
        this.unreadCount = unreadCount;
        this.lastMessageId = lastMessageId;
        this.status = status;
        this.moderated = moderated;
        this.videochatEnabled = videochatEnabled;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected Contact(Parcel in) {
        login = in.readString();
        name = in.readString();
        // age was written with writeInt, so it is read as an int and narrowed back to the short it
        // started as.
        age = (short) in.readInt();
        sex = in.readString();
        online = in.readByte() != 0;
        lastSeen = in.readString();
        avatar100 = in.readString();
        avatar180 = in.readString();
        totalCount = in.readInt();
        unreadCount = in.readInt();
        lastMessageId = in.readLong();
        // A null status list stays null across the Parcel, and an empty one stays empty.
        status = in.createStringArrayList();
        moderated = in.readByte() != 0;
        videochatEnabled = in.readByte() != 0;
    }

    /** The contact's user: a contact carries its user's fields itself. */
    public Contact getUser() {
        // Because the user is this same object, a change such as setUnreadCount shows on the
        // contact too, and there is no separate user object to parcel.
        return this;
    }

    /** The user's id in the messages' calls: the login. */
    public String getId() {
        return login;
    }

    /**
     * avatar180 is never chosen here; a caller wanting that link must call getAvatar180.
     */
    public String getAvatarUrl() {
        return avatar100;
    }

    @Override
    public boolean hasAvatarImage() {
        // Only null counts as no image; an empty string still reports an avatar.
        return avatar100 != null;
    }

    /** An avatar that moderation has not passed is not shown. */
    @Override
    public boolean isAvatarPrivate() {
        // A contact with moderated false reports a private avatar even when avatar100 is set, so
        // this check and hasAvatarImage are independent.
        return !moderated;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public short getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public boolean isOnline() {
        return online;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public String getAvatar100() {
        return avatar100;
    }

    public String getAvatar180() {
        return avatar180;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getLastMessageId() {
        return lastMessageId;
    }

    public ArrayList<String> getStatus() {
        return status;
    }

    public boolean isModerated() {
        return moderated;
    }

    public boolean isVideochatEnabled() {
        return videochatEnabled;
    }

    /**
     * The only setter, so the unread count can be updated, for example to 0, without rebuilding
     * the contact.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must mirror this exactly: strings, age as an int, bytes for the
        // flags, two ints, a long and a string list, in this order.
        dest.writeString(login);
        dest.writeString(name);
        dest.writeInt(age);
        dest.writeString(sex);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeString(lastSeen);
        dest.writeString(avatar100);
        dest.writeString(avatar180);
        dest.writeInt(totalCount);
        dest.writeInt(unreadCount);
        dest.writeLong(lastMessageId);
        dest.writeStringList(status);
        dest.writeByte((byte) (moderated ? 1 : 0));
        dest.writeByte((byte) (videochatEnabled ? 1 : 0));
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
