/*
 * Guest list response carrying guests, hidden entries, totals, view timestamps and hit counts per
 * day, week and month.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.Guest;

public class Guests {

    @SerializedName("guests")
    List<Guest> guests;

    @SerializedName("hidden")
    List<Hidden> hidden;

    @SerializedName("totals")
    List<Object> totals;

    @SerializedName("last_view_tms")
    Long lastViewTms;

    @SerializedName("last_tms_unix")
    Long lastTmsUnix;

    @SerializedName("hits_day")
    Integer hitsDay;
    @SerializedName("hits_week")
    Integer hitsWeek;
    @SerializedName("hits_month")
    Integer hitsMonth;


    public List<Guest> getGuests() {
        return guests;
    }

    public List<Hidden> getHidden() {
        return hidden;
    }

    /**
     * Unboxes hitsDay, so a response without hits_day throws NullPointerException here. The week
     * and month getters behave the same way.
     */
    public int getHitsDay() {
        return hitsDay;
    }

    public int getHitsMonth() {
        return hitsMonth;
    }

    public int getHitsWeek() {
        return hitsWeek;
    }

    public Long getLastTmsUnix() {
        return lastTmsUnix;
    }
}
