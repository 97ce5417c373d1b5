/*
 * Holds one profile visit as a BaseUserInfo that also answers HasAvatar, and carries it through
 * Android parcels. Several fields hold other data than their names suggest, and extra getters read
 * the same fields under the names the list uses. getVisitDay turns the visit time into a local day
 * number for grouping. The Parcel constructor reads all seventeen fields in the order
 * writeToParcel writes them, so the two must change together.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.utils.HasAvatar;

@Deprecated
public class Guest extends BaseUserInfo implements HasAvatar {
    private String nickname;
    private String photoUrl;
    private String city;
    private String birthday;
    private int age;
    private String location;
    private String status;
    private String occupation;
    private String education;
    private String maritalStatus;
    private List<String> interests;
    private boolean online;
    private boolean verified;
    private boolean premium;
    private boolean hidden;
    private boolean blocked;
    private long lastVisit;

    /**
     * Used to build a guest field by field through the setters; until then object fields are null,
     * numbers 0 and flags false.
     */
    public Guest() {

    }

    /**
     * Reads in writeToParcel's order. interests is always a fresh LinkedList filled from the
     * parcel, so it is never null afterwards.
     */
    public Guest(Parcel in) {
        this.nickname = in.readString();
        this.photoUrl = in.readString();
        this.city = in.readString();
        this.birthday = in.readString();
        this.age = in.readInt();
        this.location = in.readString();
        this.status = in.readString();
        this.occupation = in.readString();
        this.education = in.readString();
        this.maritalStatus = in.readString();
        this.interests = new LinkedList<>();
        in.readStringList(this.interests);
        this.online = in.readInt() == 1;
        this.verified = in.readInt() == 1;
        this.premium = in.readInt() == 1;
        this.hidden = in.readInt() == 1;
        this.blocked = in.readInt() == 1;
        this.lastVisit = in.readLong();
    }

    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setLocation(String location) {
        this.location = location;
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

    @Override
    public String getMaritalStatus() {
        return maritalStatus;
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

    @Override
    public boolean isPremium() {
        return premium;
    }

    // The operation stores the user's "name", "sex" and "avatar_180" under photoUrl, city and
    // status (see its setters); the list reads them back from there.

    @Override
    public String getName() {
        return photoUrl;
    }

    @Override
    public String getSex() {
        return city;
    }

    @Override
    public String getAvatarUrl() {
        return status;
    }

    /** "last_seen", stored under maritalStatus. */
    @Override
    public String getLastSeen() {
        return maritalStatus;
    }

    /** "is_online", stored under premium. */
    @Override
    public boolean isOnline() {
        return premium;
    }

    public long getLastVisit() {
        return lastVisit;
    }

    // The guests list reads "login" (nickname), "sex" (city), "is_favorite" (hidden) and the
    // visit's time "last_tms" (lastVisit, in ms) under these names.

    public String getLogin() {
        return nickname;
    }

    /**
     * Returns the same field as getSex, so the two always agree.
     */
    public String getGender() {
        return city;
    }

    public boolean isFavorite() {
        return hidden;
    }

    /**
     * Writes the same field as setHidden, so whichever of the two runs last decides both
     * isFavorite and isHidden.
     */
    public void setFavorite(boolean favorite) {
        this.hidden = favorite;
    }

    public long getVisitTime() {
        return lastVisit;
    }

    /** The visit's day (days since the epoch, in the device's time zone): one list header a day. */
    public long getVisitDay() {
        // Adds the zone offset in force at that instant, daylight saving included, before dividing
        // by 86 400 000 ms, so the day changes at local midnight. For example, lastVisit = 252 000
        // 000 (day 2, 22:00 UTC) with a +3 h offset gives (252 000 000 + 10 800 000) / 86 400 000
        // = 3.
        return (lastVisit + java.util.TimeZone.getDefault().getOffset(lastVisit)) / (24L * 60 * 60 * 1000);
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setLastVisit(long lastVisit) {
        this.lastVisit = lastVisit;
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

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    /**
     * The field order here is the parcel format shared with Guest(Parcel); inserting or reordering
     * a write breaks every read after it.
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
        parcel.writeString(this.occupation);
        parcel.writeString(this.education);
        parcel.writeString(this.maritalStatus);
        parcel.writeStringList(this.interests);
        parcel.writeInt(this.online ? 1 : 0);
        parcel.writeInt(this.verified ? 1 : 0);
        parcel.writeInt(this.premium ? 1 : 0);
        parcel.writeInt(this.hidden ? 1 : 0);
        parcel.writeInt(this.blocked ? 1 : 0);
        parcel.writeLong(this.lastVisit);
    }

    /**
     * Lets Android rebuild Guest objects and arrays; createFromParcel goes through Guest(Parcel).
     */
    public static final Parcelable.Creator<Guest> CREATOR = new Parcelable.Creator<Guest>() {
        @Override
        public Guest createFromParcel(Parcel in) {
            return new Guest(in);
        }

        @Override
        public Guest[] newArray(int size) {
            return new Guest[size];
        }
    };
}
