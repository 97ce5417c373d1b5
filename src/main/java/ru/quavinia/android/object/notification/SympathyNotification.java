/*
 * Adds one boolean flag to the BaseNotification fields and parcels it. writeToParcel writes the
 * base fields and then the flag as a byte, and the Parcel constructor, via CREATOR, reads them
 * back in that order.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sympathy received.
 */
public class SympathyNotification extends BaseNotification {

    private boolean sympathetic;

    public SympathyNotification() {
        super();
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected SympathyNotification(Parcel in) {
        super(in);
        // The flag travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back as
        // true.
        sympathetic = in.readByte() != 0;
    }

    public boolean isSympathetic() {
        return sympathetic;
    }

    public void setSympathetic(boolean sympathetic) {
        this.sympathetic = sympathetic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (sympathetic ? 1 : 0));
    }

    public static final Creator<SympathyNotification> CREATOR = new Creator<SympathyNotification>() {
        @Override
        public SympathyNotification createFromParcel(Parcel in) {
            return new SympathyNotification(in);
        }

        @Override
        public SympathyNotification[] newArray(int size) {
            return new SympathyNotification[size];
        }
    };
}
