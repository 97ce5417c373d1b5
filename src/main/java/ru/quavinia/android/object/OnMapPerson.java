/*
 * Models a user shown on a map and serves three roles. It stores login, name, sex, avatar URL,
 * coordinates and two flags. As a ClusterItem it gives the maps clustering library a position and
 * a marker title; as HasAvatar it reports whether an avatar image exists and whether it is
 * private. As a Parcelable it travels between components with its fields in one fixed order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import ru.quavinia.android.utils.HasAvatar;

/**
 * A user found on the map: login, name, sex, avatar and coordinates.
 */
public class OnMapPerson implements Parcelable, ClusterItem, HasAvatar {

    private String login;
    private String name;
    private String sex;
    private String avatarUrl;
    private double latitude;
    private double longitude;
    private boolean strawberry;
    private boolean moderated;

    /**
     * All fields are set here and never change afterwards, since the class has no setters.
     */
    public OnMapPerson(String login, String name, String sex, String avatarUrl, double latitude, double longitude, boolean strawberry, boolean moderated) {
        this.login = login;
        this.name = name;
        this.sex = sex;
        this.avatarUrl = avatarUrl;
        this.latitude = latitude;
        this.longitude = longitude;
        this.strawberry = strawberry;
        this.moderated = moderated;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected OnMapPerson(Parcel in) {
        login = in.readString();
        name = in.readString();
        sex = in.readString();
        avatarUrl = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // Each boolean travels as one byte: writeToParcel writes 1 for true and 0 for false, and
        // any non-zero byte reads back as true.
        strawberry = in.readByte() != 0;
        moderated = in.readByte() != 0;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isStrawberry() {
        return strawberry;
    }

    public boolean isModerated() {
        return moderated;
    }

    /** The avatar counts when it is moderated and not blurred (strawberry), as for a gift's sender. */
    @Override
    public boolean hasAvatarImage() {
        // Returns the moderated flag alone; strawberry is reported separately through
        // isAvatarPrivate.
        return moderated;
    }

    @Override
    public boolean isAvatarPrivate() {
        return strawberry;
    }

    /** Where the person is, as the map's clusters place them. */
    @Override
    public LatLng getPosition() {
        // Builds a new LatLng on each call from the stored coordinates; for example, latitude
        // 55.75 and longitude 37.62 give LatLng(55.75, 37.62).
        return new LatLng(latitude, longitude);
    }

    /** The marker's title: the person's name. */
    @Override
    public String getTitle() {
        return name;
    }

    /** The marker shows no text under its title. */
    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(avatarUrl);
        // Coordinates are written as full doubles, so they arrive unrounded.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeByte((byte) (strawberry ? 1 : 0));
        dest.writeByte((byte) (moderated ? 1 : 0));
    }

    public static final Creator<OnMapPerson> CREATOR = new Creator<OnMapPerson>() {
        @Override
        public OnMapPerson createFromParcel(Parcel in) {
            return new OnMapPerson(in);
        }

        @Override
        public OnMapPerson[] newArray(int size) {
            return new OnMapPerson[size];
        }
    };
}
