/*
 * Carries one car model, an id and a name, as a Parcelable. writeToParcel writes the id and then
 * the name, and CREATOR rebuilds the object through the Parcel constructor, which reads the same
 * two values in the same order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A car model from info/attrs#get-car-models.
 */
public class CarModel implements Parcelable {

    private short autoId;
    private String autoName;

    public CarModel(short autoId, String autoName) {
        this.autoId = autoId;
        this.autoName = autoName;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected CarModel(Parcel in) {
        // Written with writeInt, so it is read as an int and cast back; a short-sized value
        // round-trips exactly.
        autoId = (short) in.readInt();
        autoName = in.readString();
    }

    public short getAutoId() {
        return autoId;
    }

    public String getAutoName() {
        return autoName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(autoId);
        dest.writeString(autoName);
    }

    /**
     * Android looks this static field up by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<CarModel> CREATOR = new Creator<CarModel>() {
        @Override
        public CarModel createFromParcel(Parcel in) {
            return new CarModel(in);
        }

        @Override
        public CarModel[] newArray(int size) {
            return new CarModel[size];
        }
    };
}
