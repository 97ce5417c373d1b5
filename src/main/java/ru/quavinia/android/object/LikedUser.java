/*
 * Holds one received like as a BaseUserInfo and carries it through Android parcels. Its fields
 * keep other data than their names suggest, and extra getters read them back under the names the
 * likes list uses. Interface methods with no backing data return fixed values: null for marital
 * status and last seen, false for premium and online. The Parcel constructor reads eleven fields
 * in the order writeToParcel writes them.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

public class LikedUser extends BaseUserInfo {

    private String nickname;
    private String photoUrl;
    private String city;
    private String birthday;
    private int age;
    private String location;
    private String status;
    private List<String> interests;
    private String bio;
    private boolean online;
    private boolean verified;

    /**
     * Used to build a like through the setters; fields not set stay null, 0 or false.
     */
    public LikedUser() {

    }

    /**
     * Reads in writeToParcel's order. interests is always a fresh LinkedList filled from the
     * parcel, so it is never null afterwards.
     */
    public LikedUser(Parcel in) {
        this.nickname = in.readString();
        this.photoUrl = in.readString();
        this.city = in.readString();
        this.birthday = in.readString();
        this.age = in.readInt();
        this.location = in.readString();
        this.status = in.readString();
        this.interests = new LinkedList<>();
        in.readStringList(this.interests);
        this.bio = in.readString();
        this.online = in.readInt() == 1;
        this.verified = in.readInt() == 1;
    }

    /**
     * The online field, set by setOnline, decides whether an avatar image is reported.
     */
    @Override
    public boolean hasAvatarImage() {
        return this.online;
    }

    /**
     * The verified field, set by setVerified, is reported as the avatar-private flag.
     */
    @Override
    public boolean isAvatarPrivate() {
        return this.verified;
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    /**
     * Always null: no field backs marital status here.
     */
    @Override
    public String getMaritalStatus() {
        return null;
    }

    @Override
    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public List<String> getInterestList() {
        return interests;
    }

    /**
     * Always false, whatever the fields hold.
     */
    @Override
    public boolean isPremium() {
        return false;
    }

    // The operation stores the user's "name", "sex" and "avatar_180" under photoUrl, city and
    // status (see its setters); the list reads them back from there.

    @Override
    public String getName() {
        return photoUrl;
    }

    @Override
    public String getSex() {
        // Returns the same field as getGender.
        return city;
    }

    @Override
    public String getAvatarUrl() {
        return status;
    }

    /** A like carries no last-seen time. */
    @Override
    public String getLastSeen() {
        return null;
    }

    /** A like carries no online flag. */
    @Override
    public boolean isOnline() {
        return false;
    }

    /** The liker's sex ("b" or "g"), stored under city. */
    public String getGender() {
        return city;
    }

    /** The liker's login, stored under nickname. */
    public String getId() {
        // Returns the same field as getNickname.
        return nickname;
    }

    /** The like's time ("tms", the next page's last_tms), stored under bio. */
    public String getLastTimestamp() {
        // Returns the same field as getBio, as a raw string that is not parsed here.
        return bio;
    }

    /** The liker's place ("city_name"), stored under birthday. */
    public String getCountry() {
        return birthday;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<String> getInterests() {
        return interests;
    }

    public String getBio() {
        return bio;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * The field order here is the parcel format shared with LikedUser(Parcel); location is written
     * here too, although no getter returns it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.nickname);
        parcel.writeString(this.photoUrl);
        parcel.writeString(this.city);
        parcel.writeString(this.birthday);
        parcel.writeInt(this.age);
        parcel.writeString(this.location);
        parcel.writeString(this.status);
        parcel.writeStringList(this.interests);
        parcel.writeString(this.bio);
        parcel.writeInt(this.online ? 1 : 0);
        parcel.writeInt(this.verified ? 1 : 0);
    }

    /**
     * Lets Android rebuild LikedUser objects and arrays; createFromParcel goes through
     * LikedUser(Parcel).
     */
    public static final Parcelable.Creator<LikedUser> CREATOR = new Parcelable.Creator<LikedUser>() {
        @Override
        public LikedUser createFromParcel(Parcel in) {
            return new LikedUser(in);
        }

        @Override
        public LikedUser[] newArray(int size) {
            return new LikedUser[size];
        }
    };
}
