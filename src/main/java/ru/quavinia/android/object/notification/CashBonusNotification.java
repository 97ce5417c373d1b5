/*
 * Holds a cash bonus notification's description and amount on top of the BaseNotification fields,
 * and moves it between components as a Parcelable. writeToParcel writes the base fields first,
 * then the description, then the amount. The Parcel constructor, reached through CREATOR, reads
 * them back in that same order. All seven profile key getters return null, so any lookup of person
 * data by these keys gets nothing for this type.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cash bonus; it has no actor.
 */
public class CashBonusNotification extends BaseNotification {

    private String bonusDescription;
    /**
     * Written and read as a plain int; it is zero when never set.
     */
    private int bonusAmount;

    public CashBonusNotification() {
        super();
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected CashBonusNotification(Parcel in) {
        // super(in) must run first, because writeToParcel calls super before writing its own two
        // values and so the base fields sit at the front of the parcel.
        super(in);
        bonusDescription = in.readString();
        bonusAmount = in.readInt();
    }

    public String getBonusDescription() {
        return bonusDescription;
    }

    public int getBonusAmount() {
        return bonusAmount;
    }

    public void setBonusDescription(String bonusDescription) {
        this.bonusDescription = bonusDescription;
    }

    public void setBonusAmount(int bonusAmount) {
        this.bonusAmount = bonusAmount;
    }

    @Override
    public String getAvatarKey() {
        return null;
    }

    @Override
    public String getLoginKey() {
        return null;
    }

    @Override
    public String getNameKey() {
        return null;
    }

    @Override
    public String getSexKey() {
        return null;
    }

    @Override
    public String getStateKey() {
        return null;
    }

    @Override
    public String getCityKey() {
        return null;
    }

    @Override
    public String getAgeKey() {
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(bonusDescription);
        dest.writeInt(bonusAmount);
    }

    public static final Creator<CashBonusNotification> CREATOR = new Creator<CashBonusNotification>() {
        @Override
        public CashBonusNotification createFromParcel(Parcel in) {
            return new CashBonusNotification(in);
        }

        @Override
        public CashBonusNotification[] newArray(int size) {
            return new CashBonusNotification[size];
        }
    };
}
