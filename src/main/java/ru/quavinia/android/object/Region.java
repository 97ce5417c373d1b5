/*
 * Holds a region's id and name, filled through setters, and carries them between components as a
 * Parcelable: the long id is written first, then the name, and both are read back in that order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A region from info/geo (id and name).
 */
public class Region implements Parcelable {

    private long regionId;
    private String regionName;

    /**
     * A new region has id 0 and a null name until its setters run.
     */
    public Region() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected Region(Parcel in) {
        regionId = in.readLong();
        regionName = in.readString();
    }

    public long getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written as a long, so large values pass unchanged.
        dest.writeLong(regionId);
        dest.writeString(regionName);
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
