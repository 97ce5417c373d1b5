/*
 * Wraps the "ilike" flag read by Gson; a missing key leaves it false.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * The like state of a story after a like request.
 */
public class ILike {
    @SerializedName("ilike")
    private boolean liked;

    public boolean isLiked() {
        return liked;
    }
}
