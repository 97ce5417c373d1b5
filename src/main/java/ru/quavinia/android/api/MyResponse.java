/*
 * A Gson-mapped reply envelope in which T types the result and E types the payload inside
 * ErrorApi. Gson fills the protected fields by reflection, so an absent key reads back as null.
 */
package ru.quavinia.android.api;

import com.google.gson.annotations.SerializedName;

public class MyResponse<T, E> {
    @SerializedName("result")
    protected T result;

    @SerializedName("expire")
    protected Integer expire;

    @SerializedName("error")
    protected ErrorApi<E> error;

    @SerializedName("requested_url")
    protected String requestedUrl;

    public ErrorApi<E> getError() {
        return error;
    }

    public Integer getExpire() {
        return expire;
    }

    public String getRequestedUrl() {
        return requestedUrl;
    }

    public T getResult() {
        return result;
    }

}
