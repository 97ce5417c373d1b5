/*
 * Holds a key and value pair of strings that cannot change after construction, and moves it
 * through a Parcel as the key followed by the value.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key and value pair (a gallery filter).
 */
public class Entity implements Parcelable {

    private String key;
    private String value;

    public Entity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected Entity(Parcel in) {
        // Key first, then value, matching writeToParcel; either may be null, since writeString and
        // readString carry null.
        key = in.readString();
        value = in.readString();
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<Entity> CREATOR = new Creator<Entity>() {
        @Override
        public Entity createFromParcel(Parcel in) {
            return new Entity(in);
        }

        @Override
        public Entity[] newArray(int size) {
            return new Entity[size];
        }
    };
}
