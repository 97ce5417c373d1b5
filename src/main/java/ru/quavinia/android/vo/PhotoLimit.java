/*
 * Gson-read upload limit and current photo count, both boxed and null when the server omits them.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Photo upload limits.
 */
public class PhotoLimit {
    @SerializedName("limit")
    private Integer limit;
    @SerializedName("count")
    private Integer count;

    public Integer getLimit() {
        return limit;
    }

    public Integer getCount() {
        return count;
    }
}
