/*
 * Holds one sendable gift: a title, a string id, a coins amount, an order number and a URL.
 * Setters fill it, and it passes between components as a Parcelable in one fixed field order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gift that can be sent (pay/gifts list).
 */
public class Surprise implements Parcelable {

    private String title;
    private String surpriseId;
    /**
     * coins and order are plain ints with no range check, and a new gift has both at 0.
     */
    private int coins;
    /**
     * order is only stored and passed on; nothing in this class sorts by it.
     */
    private int order;
    private String url;

    public Surprise() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected Surprise(Parcel in) {
        title = in.readString();
        surpriseId = in.readString();
        // The two ints sit between the id and the URL; reading url before them would put the wrong
        // values in all three fields.
        coins = in.readInt();
        order = in.readInt();
        url = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getSurpriseId() {
        return surpriseId;
    }

    public int getCoins() {
        return coins;
    }

    public int getOrder() {
        return order;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSurpriseId(String surpriseId) {
        this.surpriseId = surpriseId;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(surpriseId);
        dest.writeInt(coins);
        dest.writeInt(order);
        dest.writeString(url);
    }

    /**
     * Android rebuilds gifts through CREATOR, which calls the Parcel constructor; newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<Surprise> CREATOR = new Creator<Surprise>() {
        @Override
        public Surprise createFromParcel(Parcel in) {
            return new Surprise(in);
        }

        @Override
        public Surprise[] newArray(int size) {
            return new Surprise[size];
        }
    };
}
