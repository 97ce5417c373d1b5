/*
 * Holds one payment record (description, refund and completion flags, date text and amount),
 * filled through setters and passed through Android parcels. The Parcel constructor reads the
 * fields in the order writeToParcel writes them.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentHistory implements Parcelable {

    private String description;
    private boolean refunded;
    private boolean completed;
    private String date;
    /**
     * A whole int amount; this class fixes no unit for it.
     */
    private int amount;

    public PaymentHistory() {

    }

    /**
     * The two booleans are true only when their parcelled int is exactly 1.
     */
    public PaymentHistory(Parcel in) {
        this.description = in.readString();
        this.refunded = in.readInt() == 1;
        this.completed = in.readInt() == 1;
        this.date = in.readString();
        this.amount = in.readInt();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setRefunded(boolean refunded) {
        this.refunded = refunded;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Same order as read by PaymentHistory(Parcel)
        parcel.writeString(this.description);
        parcel.writeInt(this.refunded ? 1 : 0);
        parcel.writeInt(this.completed ? 1 : 0);
        parcel.writeString(this.date);
        parcel.writeInt(this.amount);
    }

    /**
     * Lets Android rebuild PaymentHistory objects and arrays; createFromParcel goes through
     * PaymentHistory(Parcel).
     */
    public static final Parcelable.Creator<PaymentHistory> CREATOR = new Parcelable.Creator<PaymentHistory>() {
        @Override
        public PaymentHistory createFromParcel(Parcel in) {
            return new PaymentHistory(in);
        }

        @Override
        public PaymentHistory[] newArray(int size) {
            return new PaymentHistory[size];
        }
    };
}
