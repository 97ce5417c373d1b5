/*
 * Holds another user's profile plus their online flag and last-seen pair, and moves it between
 * Android components as a Parcel. The parent User writes and reads its own fields first. This
 * class then appends online as one byte and the two last-seen strings, so writeToParcel and the
 * Parcel constructor must keep the same order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Another user, from user/info: adds the online state.
 */
public class UserCommon extends User {

    private boolean online;
    private String lastSeen;
    private String lastSeenType;

    /**
     * The three online-state arguments sit between sex and avatar here and are not forwarded to
     * super, so callers passing by position must follow this signature rather than User's.
     */
    public UserCommon(String login, String name, short age, String sex, boolean online, String lastSeen, String lastSeenType, Long avatar, String avatar100, String avatar180, String country, String region, String city, String metro, String zodiac, String birth, boolean vip, int photosCount, ArrayList<String> interest, String interestAge, boolean blocked, boolean favorite, boolean notifyOnline, boolean moderated, boolean strawberry, int cityId, int regionId, int countryId, String avatar540) {
        super(login, name, age, sex, avatar, avatar100, avatar180, country, region, city, metro, zodiac, birth, vip, photosCount, interest, interestAge, blocked, favorite, notifyOnline, moderated, strawberry, cityId, regionId, countryId, avatar540);
        this.online = online;
        this.lastSeen = lastSeen;
        this.lastSeenType = lastSeenType;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected UserCommon(Parcel in) {
        super(in);
        // super(in) has already consumed the parent's fields; a written 1 reads back as true, and
        // any nonzero byte counts as true.
        online = in.readByte() != 0;
        lastSeen = in.readString();
        lastSeenType = in.readString();
    }

    public boolean isOnline() {
        return online;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public String getLastSeenType() {
        return lastSeenType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeString(lastSeen);
        dest.writeString(lastSeenType);
    }

    /**
     * Android looks this field up by the name CREATOR, so a Parcel unmarshalled as UserCommon
     * reads the three extra fields after the parent's.
     */
    public static final Creator<UserCommon> CREATOR = new Creator<UserCommon>() {
        @Override
        public UserCommon createFromParcel(Parcel in) {
            return new UserCommon(in);
        }

        @Override
        public UserCommon[] newArray(int size) {
            return new UserCommon[size];
        }
    };
}
