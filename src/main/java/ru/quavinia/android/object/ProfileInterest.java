/*
 * Holds one profile interest as an int id plus type and text strings, all fixed at construction,
 * and carries it between components as a Parcelable whose three values travel in one order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One interest of a profile: its id, type and text.
 */
public class ProfileInterest implements Parcelable {

    private int id;
    private String type;
    private String interest;

    /**
     * The class has no setters, so these three values never change afterwards.
     */
    public ProfileInterest(int id, String type, String interest) {
        this.id = id;
        this.type = type;
        this.interest = interest;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected ProfileInterest(Parcel in) {
        // Parcel values carry no names, so only position tells type from interest; swapping the
        // two string writes would silently swap them on arrival.
        id = in.readInt();
        type = in.readString();
        interest = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getInterest() {
        return interest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(interest);
    }

    public static final Creator<ProfileInterest> CREATOR = new Creator<ProfileInterest>() {
        @Override
        public ProfileInterest createFromParcel(Parcel in) {
            return new ProfileInterest(in);
        }

        @Override
        public ProfileInterest[] newArray(int size) {
            return new ProfileInterest[size];
        }
    };
}
