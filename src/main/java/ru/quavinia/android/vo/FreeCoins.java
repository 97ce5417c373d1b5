/*
 * Gson-mapped reward item with the keys id, text and is_rewarded. The primitive id and flag read
 * as 0 and false when their keys are missing, and nothing changes them after construction.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * One way to earn free coins, and whether it was rewarded.
 */
public class FreeCoins {
    @SerializedName("id")
    private long id;
    @SerializedName("text")
    private String text;
    @SerializedName("is_rewarded")
    private boolean isRewarded;

    public FreeCoins(long id, String text, boolean isRewarded) {
        this.id = id;
        this.text = text;
        this.isRewarded = isRewarded;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isRewarded() {
        return isRewarded;
    }
}
