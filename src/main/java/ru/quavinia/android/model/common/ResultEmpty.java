package ru.quavinia.android.model.common;

import com.google.gson.annotations.SerializedName;

/**
 * A query-style reply without a payload: the error, if any.
 */
public class ResultEmpty {
    @SerializedName("error")
    private Error error;

    public Error getError() {
        return error;
    }
}
