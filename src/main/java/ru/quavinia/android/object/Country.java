/*
 * Holds a country's id and name as a Parcelable that can be built whole or changed later through
 * setters; it crosses a Parcel as a long followed by a string, read back in that order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country from info/geo (id and name).
 */
public class Country implements Parcelable {

    private long countryId;
    private String countryName;

    public Country(long countryId, String countryName) {
        this.countryId = countryId;
        this.countryName = countryName;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected Country(Parcel in) {
        // The order must match writeToParcel, with the long id first and the name second; reading
        // them the other way round would take the name's bytes as the id.
        countryId = in.readLong();
        countryName = in.readString();
    }

    public long getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * The setters can change an instance after construction, so a Parcel gets whatever values the
     * fields hold when writeToParcel runs.
     */
    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(countryId);
        dest.writeString(countryName);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
