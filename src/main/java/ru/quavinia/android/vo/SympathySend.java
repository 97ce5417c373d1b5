package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped is_match flag, where getMatch treats a missing value as false.
 */
public class SympathySend {

    @SerializedName("is_match")
    private Boolean match;

    public boolean getMatch() {
        return match != null && match;
    }
}
