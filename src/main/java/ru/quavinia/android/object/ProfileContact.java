/*
 * Holds one profile contact as an int id and a string value, both fixed at construction, and
 * carries it between components as a Parcelable.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One contact of a profile (vk, ok, ...): its id and value.
 */
public class ProfileContact implements Parcelable {

    private int id;
    private String url;

    /**
     * The class has no setters, so id and url keep the values given here.
     */
    public ProfileContact(int id, String url) {
        this.id = id;
        this.url = url;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected ProfileContact(Parcel in) {
        // The int comes first and the string second, as in writeToParcel; reading them the other
        // way round would misread the Parcel.
        id = in.readInt();
        url = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
    }

    public static final Creator<ProfileContact> CREATOR = new Creator<ProfileContact>() {
        @Override
        public ProfileContact createFromParcel(Parcel in) {
            return new ProfileContact(in);
        }

        @Override
        public ProfileContact[] newArray(int size) {
            return new ProfileContact[size];
        }
    };
}
