/*
 * Holds a feedback group's service key and display name, which never change after construction,
 * and carries them between Android components as a Parcelable: writeToParcel writes the two
 * strings, and the Parcel constructor, reached through CREATOR, reads them back.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A feedback service group: its service key and title.
 */
public class FeedbackGroup implements Parcelable {

    private String service;
    private String name;

    public FeedbackGroup(String service, String name) {
        this.service = service;
        this.name = name;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected FeedbackGroup(Parcel in) {
        service = in.readString();
        name = in.readString();
    }

    public String getService() {
        return service;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The service key goes first because the Parcel constructor reads the first string into
        // service; swapping these two lines would swap the fields on arrival.
        dest.writeString(service);
        dest.writeString(name);
    }

    public static final Creator<FeedbackGroup> CREATOR = new Creator<FeedbackGroup>() {
        @Override
        public FeedbackGroup createFromParcel(Parcel in) {
            return new FeedbackGroup(in);
        }

        @Override
        public FeedbackGroup[] newArray(int size) {
            return new FeedbackGroup[size];
        }
    };
}
