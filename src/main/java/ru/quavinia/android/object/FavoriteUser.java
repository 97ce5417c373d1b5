package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A user on the favorites list (user/favorites).
 */
public class FavoriteUser implements Parcelable {

    private String name;
    private String avatarUrl;
    private String avatarLargeUrl;
    private String status;
    private boolean blocked;
    private String city;
    private int age;
    private String country;
    private List<String> groups;
    private String lastVisit;
    private boolean online;
    private boolean verified;

    public FavoriteUser() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected FavoriteUser(Parcel in) {
        name = in.readString();
        avatarUrl = in.readString();
        avatarLargeUrl = in.readString();
        status = in.readString();
        blocked = in.readByte() != 0;
        city = in.readString();
        age = in.readInt();
        country = in.readString();
        groups = in.createStringArrayList();
        lastVisit = in.readString();
        online = in.readByte() != 0;
        verified = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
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

    public String getCity() {
        return city;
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

    public boolean isOnline() {
        return online;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setAvatarLargeUrl(String avatarLargeUrl) {
        this.avatarLargeUrl = avatarLargeUrl;
    }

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

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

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

    public static final Creator<FavoriteUser> CREATOR = new Creator<FavoriteUser>() {
        @Override
        public FavoriteUser createFromParcel(Parcel in) {
            return new FavoriteUser(in);
        }

        @Override
        public FavoriteUser[] newArray(int size) {
            return new FavoriteUser[size];
        }
    };
}
