/*
 * Gson fills one history entry. The time stamp stays a string and is parsed on every call to
 * getTimeMillis. getDayStartMillis builds on that parse to give a key that groups entries by local
 * calendar day.
 */
package ru.quavinia.android.model.cash;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

import ru.quavinia.android.utils.TimeUtils;

/**
 * One entry of the coins history (pay/cash#history): what it was, the coins it brought or took,
 * and for a purchase the money paid in the store's currency.
 */
public class CashHistory {
    @SerializedName("description")
    private String description;
    /**
     * Boxed, so an entry without a coin amount keeps null rather than 0.
     */
    @SerializedName("money")
    private Integer money;
    /**
     * A missing is_income reads as false, the same as an expense.
     */
    @SerializedName("is_income")
    private boolean income;
    @SerializedName("tms")
    private String timestamp;
    @SerializedName("payment_value")
    private String payValue;
    @SerializedName("payment_currency")
    private String payCurrency;

    public String getDescription() {
        return description;
    }

    public Integer getMoney() {
        return money;
    }

    public boolean getIncome() {
        return income;
    }

    /** The server's time stamp, "yyyy-MM-dd HH:mm:ss". */
    public String getTimestamp() {
        return timestamp;
    }

    public long getTimeMillis() {
        // The stamp is parsed again on every call. What a null or unparsable stamp gives depends
        // on TimeUtils.
        return TimeUtils.parseServerTime(timestamp);
    }

    /** The start of the entry's day, local time: entries of one day share it. */
    public long getDayStartMillis() {
        // Uses the device's default time zone, so day keys follow local midnight. An entry at
        // 00:10 and one at 23:30 of the same local day share a key, while 23:30 and 00:10 of the
        // next day get keys one day apart.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(getTimeMillis());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    public String getPayValue() {
        return payValue;
    }

    public String getPayCurrency() {
        return payCurrency;
    }
}
