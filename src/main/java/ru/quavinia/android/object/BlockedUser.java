/*
 * Holds one listed user in twelve fields that the list operations fill through the setters. The
 * getters read fields that differ from their names, following the key mapping noted below the
 * parcel code. Parceling writes and reads the fields in one fixed order, so the mapping survives
 * passing the object between screens. age, groups, online and verified are not in that mapping and
 * keep their defaults unless their setters are called.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A user on the blocked list (user/blocked).
 */
public class BlockedUser extends BaseUserInfo implements Parcelable {

    private String name;
    private String avatarUrl;
    private String avatarLargeUrl;
    private String status;
    private boolean blocked;
    private String city;
    /**
     * Not in the key mapping, so it stays 0 unless setAge is called, and getShortInfo then
     * pluralises 0.
     */
    private int age;
    private String country;
    private List<String> groups;
    private String lastVisit;
    private boolean online;
    private boolean verified;

    /**
     * Fields start null, false or 0 until the setters fill them.
     */
    public BlockedUser() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected BlockedUser(Parcel in) {
        name = in.readString();
        avatarUrl = in.readString();
        avatarLargeUrl = in.readString();
        status = in.readString();
        blocked = in.readByte() != 0;
        city = in.readString();
        age = in.readInt();
        country = in.readString();
        // createStringArrayList matches writeStringList, and a null list written comes back null.
        groups = in.createStringArrayList();
        lastVisit = in.readString();
        online = in.readByte() != 0;
        verified = in.readByte() != 0;
    }

    /** "name". */
    public String getName() {
        // Reads avatarUrl, which is where the list operations store the user's "name".
        return avatarUrl;
    }

    /** "avatar_180". */
    public String getAvatarUrl() {
        // country holds "avatar_180". getAvatar and getPhotoUrl read the same field, and
        // hasAvatarImage tests it.
        return country;
    }

    public String getAvatarLargeUrl() {
        return avatarLargeUrl;
    }

    public String getStatus() {
        return status;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /** "city". */
    public String getCity() {
        // status holds "city", and getStatus returns the same field, so both give the city.
        return status;
    }

    public int getAge() {
        return age;
    }

    public String getCountry() {
        return country;
    }

    public List<String> getGroups() {
        return groups;
    }

    public String getLastVisit() {
        return lastVisit;
    }

    /** "is_online". */
    public boolean isOnline() {
        // blocked holds "is_online", so isBlocked and isOnline return the same value.
        return blocked;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Stores what getLogin returns.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores what getName and getDisplayName return.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Stores what getSex and getGender return.
     */
    public void setAvatarLargeUrl(String avatarLargeUrl) {
        this.avatarLargeUrl = avatarLargeUrl;
    }

    /**
     * Stores what getCity and getStatus return.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Stores the avatar URL read by getAvatarUrl, getAvatar, getPhotoUrl and hasAvatarImage.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    /**
     * Stores what getLastSeen returns.
     */
    public void setLastVisit(String lastVisit) {
        this.lastVisit = lastVisit;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parcel constructor field for field, and each boolean goes as a
        // single byte.
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeString(avatarLargeUrl);
        dest.writeString(status);
        dest.writeByte((byte) (blocked ? 1 : 0));
        dest.writeString(city);
        dest.writeInt(age);
        dest.writeString(country);
        dest.writeStringList(groups);
        dest.writeString(lastVisit);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeByte((byte) (verified ? 1 : 0));
    }

    // The list operations (GetUserBlockedOperation, GetUserFavoritesOperation) store the user's
    // "login", "name", "sex", "city", "is_online", "zodiac", "avatar_180" and "last_seen" under
    // name, avatarUrl, avatarLargeUrl, status, blocked, city, country and lastVisit; the lists
    // read them back from there.

    /** "login": what the lists send to remove the user and open the profile with. */
    public String getLogin() {
        return name;
    }

    /** "name". */
    public String getDisplayName() {
        return avatarUrl;
    }

    /** "sex". */
    @Override
    public String getSex() {
        // avatarLargeUrl holds "sex".
        return avatarLargeUrl;
    }

    public String getGender() {
        return getSex();
    }

    /** "avatar_180". */
    public String getAvatar() {
        return country;
    }

    @Override
    public String getPhotoUrl() {
        return country;
    }

    @Override
    public String getLastSeen() {
        // lastVisit holds "last_seen", in either of the forms the base class allows.
        return lastVisit;
    }

    @Override
    public String getBirthday() {
        // No birthday or marital status is kept, so both always return null.
        return null;
    }

    @Override
    public String getMaritalStatus() {
        return null;
    }

    @Override
    public List<String> getInterestList() {
        // The groups list answers as the interests; it is null until setGroups is called.
        return groups;
    }

    @Override
    public boolean isPremium() {
        // The verified flag answers isPremium.
        return verified;
    }

    @Override
    public boolean hasAvatarImage() {
        // An empty string counts as no avatar, just as null does.
        return country != null && !country.isEmpty();
    }

    @Override
    public boolean isAvatarPrivate() {
        // Users of this type are never reported as having a private avatar.
        return false;
    }

    /**
     * Android finds this by the exact name CREATOR when reading a BlockedUser from a parcel.
     */
    public static final Creator<BlockedUser> CREATOR = new Creator<BlockedUser>() {
        @Override
        public BlockedUser createFromParcel(Parcel in) {
            return new BlockedUser(in);
        }

        @Override
        public BlockedUser[] newArray(int size) {
            return new BlockedUser[size];
        }
    };
}
