/*
 * Holds a city's id and name as a mutable Parcelable that callers create empty and fill through
 * the setters; it crosses a Parcel as a long followed by a string, read back in that order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city from info/geo (id and name).
 */
public class City implements Parcelable {

    private long cityId;
    private String cityName;

    /**
     * Leaves cityId at 0 and cityName null until the setters run; writeString and readString carry
     * a null name through a Parcel.
     */
    public City() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected City(Parcel in) {
        cityId = in.readLong();
        cityName = in.readString();
    }

    public long getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cityId);
        dest.writeString(cityName);
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
