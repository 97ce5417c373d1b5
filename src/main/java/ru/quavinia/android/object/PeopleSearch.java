/*
 * Holds one person found by a people search, filled through setters and passed through Android
 * parcels. Its HasAvatar answers come from the premium and blocked flags. The Parcel constructor
 * reads eighteen fields in the order writeToParcel writes them, including three string lists,
 * lastSeen as a long and age as an int.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.quavinia.android.utils.HasAvatar;

public class PeopleSearch implements Parcelable, HasAvatar {

    private String name;
    private String city;
    private String country;
    private ArrayList<String> interests;
    private ArrayList<String> hobbies;
    private ArrayList<String> languages;
    private long lastSeen;
    private String photoUrl;
    private String status;
    private String location;
    private boolean online;
    private String occupation;
    private String bio;
    /**
     * Integer.MIN_VALUE marks an age that was never set; it stays so until setAge is called and
     * survives the parcel round trip unchanged.
     */
    private int age = Integer.MIN_VALUE;
    private boolean verified;
    private int rank;
    private boolean premium;
    private boolean blocked;

    public PeopleSearch() {

    }

    /**
     * Reads in writeToParcel's order. Each of the three list fields gets a fresh ArrayList filled
     * from the parcel, so none of them is null afterwards.
     */
    public PeopleSearch(Parcel in) {
        this.name = in.readString();
        this.city = in.readString();
        this.country = in.readString();
        this.interests = new ArrayList<>();
        in.readStringList(this.interests);
        this.hobbies = new ArrayList<>();
        in.readStringList(this.hobbies);
        this.languages = new ArrayList<>();
        in.readStringList(this.languages);
        this.lastSeen = in.readLong();
        this.photoUrl = in.readString();
        this.status = in.readString();
        this.location = in.readString();
        this.online = in.readInt() == 1;
        this.occupation = in.readString();
        this.bio = in.readString();
        this.age = in.readInt();
        this.verified = in.readInt() == 1;
        this.rank = in.readInt();
        this.premium = in.readInt() == 1;
        this.blocked = in.readInt() == 1;
    }

    /**
     * The premium field decides whether an avatar image is reported.
     */
    @Override
    public boolean hasAvatarImage() {
        return this.premium;
    }

    /**
     * The blocked field is reported as the avatar-private flag.
     */
    @Override
    public boolean isAvatarPrivate() {
        return this.blocked;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    /**
     * Stores the caller's list itself, as setHobbies and setInterests also do, so later changes
     * made by the caller show up here and in what gets parcelled.
     */
    public void setLanguages(ArrayList<String> languages) {
        this.languages = languages;
    }

    public void setHobbies(ArrayList<String> hobbies) {
        this.hobbies = hobbies;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setInterests(ArrayList<String> interests) {
        this.interests = interests;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * The field order here is the parcel format shared with PeopleSearch(Parcel); the three lists
     * must stay in the same order on both sides.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.city);
        parcel.writeString(this.country);
        parcel.writeStringList(this.interests);
        parcel.writeStringList(this.hobbies);
        parcel.writeStringList(this.languages);
        parcel.writeLong(this.lastSeen);
        parcel.writeString(this.photoUrl);
        parcel.writeString(this.status);
        parcel.writeString(this.location);
        parcel.writeInt(this.online ? 1 : 0);
        parcel.writeString(this.occupation);
        parcel.writeString(this.bio);
        parcel.writeInt(this.age);
        parcel.writeInt(this.verified ? 1 : 0);
        parcel.writeInt(this.rank);
        parcel.writeInt(this.premium ? 1 : 0);
        parcel.writeInt(this.blocked ? 1 : 0);
    }

    /**
     * Lets Android rebuild PeopleSearch objects and arrays; createFromParcel goes through
     * PeopleSearch(Parcel).
     */
    public static final Parcelable.Creator<PeopleSearch> CREATOR = new Parcelable.Creator<PeopleSearch>() {
        @Override
        public PeopleSearch createFromParcel(Parcel in) {
            return new PeopleSearch(in);
        }

        @Override
        public PeopleSearch[] newArray(int size) {
            return new PeopleSearch[size];
        }
    };
}
