/*
 * Carries one car make, a numeric id and a name, as a Parcelable. writeToParcel writes the id and
 * then the name, and CREATOR rebuilds the object through the Parcel constructor, which reads them
 * back in that same order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A car make from info/attrs#get-car-firms.
 */
public class CarFirm implements Parcelable {

    private short firmId;
    private String firmName;

    public CarFirm(short firmId, String firmName) {
        this.firmId = firmId;
        this.firmName = firmName;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected CarFirm(Parcel in) {
        // The id went out through writeInt, so it comes back as an int and is narrowed; it started
        // as a short, so the value survives unchanged.
        firmId = (short) in.readInt();
        firmName = in.readString();
    }

    public short getFirmId() {
        return firmId;
    }

    public String getFirmName() {
        return firmName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(firmId);
        dest.writeString(firmName);
    }

    public static final Creator<CarFirm> CREATOR = new Creator<CarFirm>() {
        @Override
        public CarFirm createFromParcel(Parcel in) {
            return new CarFirm(in);
        }

        @Override
        public CarFirm[] newArray(int size) {
            return new CarFirm[size];
        }
    };
}
