/*
 * Success depends only on whether the error object is present; isSuccess never reads the result
 * list.
 */
package ru.quavinia.android.model.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A query-style reply without a payload: the error, if any.
 */
public class ResultEmpty {
    @SerializedName("error")
    private Error error;

    /** An empty list on success (the legacy unwrap keeps {"result": []} whole). */
    @SerializedName("result")
    private List<Object> result;

    public Error getError() {
        return error;
    }

    public List<Object> getResult() {
        return result;
    }

    /** The call succeeded: the reply carries no error. */
    public boolean isSuccess() {
        // A reply with neither an error nor a result also counts as success.
        return error == null;
    }
}
