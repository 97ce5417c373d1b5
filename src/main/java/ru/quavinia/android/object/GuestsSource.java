/*
 * Holds one guest source's name and four counts and passes them through Android parcels. Alongside
 * the plain getters, a second set of getters reads the same fields under the names the guests list
 * uses. The Parcel constructor reads the name and then the four ints in the order writeToParcel
 * writes them.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class GuestsSource implements Parcelable {
    private String sourceName;
    private int viewCount;
    private int visitCount;
    private int likeCount;
    private int totalCount;

    /**
     * Used to fill a source through the setters; counts start at 0 and the name at null until set.
     */
    public GuestsSource() {

    }

    /**
     * Reads the name first and then viewCount, visitCount, likeCount and totalCount, matching
     * writeToParcel.
     */
    public GuestsSource(Parcel in) {
        this.sourceName = in.readString();
        this.viewCount = in.readInt();
        this.visitCount = in.readInt();
        this.likeCount = in.readInt();
        this.totalCount = in.readInt();
    }

    public int getVisitCount() {
        return visitCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getLikeCount() {
        return likeCount;
    }

    // The guests list reads the operation's "source_name", "cnt_day", "cnt_week" and "cnt_month"
    // (sourceName, visitCount, likeCount, totalCount) under these names.

    public String getName() {
        return sourceName;
    }

    public int getPerDay() {
        return visitCount;
    }

    public int getPerWeek() {
        return likeCount;
    }

    public int getPerMonth() {
        return totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.sourceName);
        parcel.writeInt(this.viewCount);
        parcel.writeInt(this.visitCount);
        parcel.writeInt(this.likeCount);
        parcel.writeInt(this.totalCount);
    }

    /**
     * Lets Android rebuild GuestsSource objects and arrays; createFromParcel goes through
     * GuestsSource(Parcel).
     */
    public static final Parcelable.Creator<GuestsSource> CREATOR = new Parcelable.Creator<GuestsSource>() {
        @Override
        public GuestsSource createFromParcel(Parcel in) {
            return new GuestsSource(in);
        }

        @Override
        public GuestsSource[] newArray(int size) {
            return new GuestsSource[size];
        }
    };
}
