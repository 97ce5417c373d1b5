/*
 * Gson target for the counters object. Each counter is a primitive int, so a key missing from the
 * reply reads as 0 and cannot be told apart from a real zero.
 */
package ru.quavinia.android.model.configuration;

import com.google.gson.annotations.SerializedName;

/**
 * The user's counters from util#counters (the keys GetUserCounters reads).
 */
public class Counters {
    @SerializedName("cash")
    private int cash;
    @SerializedName("cnt_cb")
    private int cashBonus;
    @SerializedName("cnt_ac")
    private int guests;
    @SerializedName("cnt_dn")
    private int notifications;
    @SerializedName("sympathy")
    private int sympathy;
    @SerializedName("unread")
    private int unreadMessages;

    public int getCash() {
        return cash;
    }

    public int getCashBonus() {
        return cashBonus;
    }

    public int getGuests() {
        return guests;
    }

    public int getNotifications() {
        return notifications;
    }

    public int getSympathy() {
        return sympathy;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }
}
