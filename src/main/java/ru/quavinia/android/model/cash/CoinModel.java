/*
 * Holds one purchasable coin package and passes it between screens as a Parcelable. The parcel
 * carries no field names, only values in sequence. The parcel constructor and writeToParcel must
 * therefore keep the same field order and types, and a new field has to go into both at the same
 * position.
 */
package ru.quavinia.android.model.cash;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coin package that can be bought (pay/cash variants).
 */
public class CoinModel implements Parcelable {

    private String thingName;
    private int price;
    private String thingDescription;
    private String priceRub;
    private int priceBonus;
    private int bonus;

    /**
     * Takes every value as given; no field is checked or defaulted here.
     */
    public CoinModel(String thingName, int price, String thingDescription, String priceRub, int priceBonus, int bonus) {
        this.thingName = thingName;
        this.price = price;
        this.thingDescription = thingDescription;
        this.priceRub = priceRub;
        this.priceBonus = priceBonus;
        this.bonus = bonus;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected CoinModel(Parcel in) {
        // A mismatch with writeToParcel shifts every later read, for example reading an int where
        // a string was written.
        thingName = in.readString();
        price = in.readInt();
        thingDescription = in.readString();
        priceRub = in.readString();
        priceBonus = in.readInt();
        bonus = in.readInt();
    }

    public String getThingName() {
        return thingName;
    }

    public int getPrice() {
        return price;
    }

    public String getThingDescription() {
        return thingDescription;
    }

    public String getPriceRub() {
        return priceRub;
    }

    public int getPriceBonus() {
        return priceBonus;
    }

    public int getBonus() {
        return bonus;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thingName);
        dest.writeInt(price);
        dest.writeString(thingDescription);
        dest.writeString(priceRub);
        dest.writeInt(priceBonus);
        dest.writeInt(bonus);
    }

    /**
     * Android looks up a Parcelable's CREATOR by this exact name through reflection when reading a
     * parcel; renaming it breaks unparceling.
     */
    public static final Creator<CoinModel> CREATOR = new Creator<CoinModel>() {
        @Override
        public CoinModel createFromParcel(Parcel in) {
            return new CoinModel(in);
        }

        @Override
        public CoinModel[] newArray(int size) {
            return new CoinModel[size];
        }
    };
}
