/*
 * Holds three guest-visit counts, per day, per week and per month, fills them through setters and
 * sends them between components as a Parcelable; the three ints are written and read back in the
 * same fixed order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Guest visit counts per day, week and month.
 */
public class GuestsCounter implements Parcelable {

    private int perDay;
    private int perWeek;
    private int perMonth;

    public GuestsCounter() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected GuestsCounter(Parcel in) {
        perDay = in.readInt();
        perWeek = in.readInt();
        perMonth = in.readInt();
    }

    public int getPerDay() {
        return perDay;
    }

    public int getPerWeek() {
        return perWeek;
    }

    public int getPerMonth() {
        return perMonth;
    }

    /**
     * The setters use "hits" names while the getters use "per" names: setHitsDay feeds getPerDay,
     * setHitsWeek feeds getPerWeek and setHitsMonth feeds getPerMonth.
     */
    public void setHitsDay(int perDay) {
        this.perDay = perDay;
    }

    public void setHitsWeek(int perWeek) {
        this.perWeek = perWeek;
    }

    public void setHitsMonth(int perMonth) {
        this.perMonth = perMonth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new counter has all three counts at 0, and those zeros survive the trip.
        dest.writeInt(perDay);
        dest.writeInt(perWeek);
        dest.writeInt(perMonth);
    }

    public static final Creator<GuestsCounter> CREATOR = new Creator<GuestsCounter>() {
        @Override
        public GuestsCounter createFromParcel(Parcel in) {
            return new GuestsCounter(in);
        }

        @Override
        public GuestsCounter[] newArray(int size) {
            return new GuestsCounter[size];
        }
    };
}
