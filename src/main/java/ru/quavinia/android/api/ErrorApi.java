/*
 * API error body mapped by Gson from the "message", "code" and "data" keys; E is the type of the
 * optional data payload.
 */
package ru.quavinia.android.api;

import com.google.gson.annotations.SerializedName;

public class ErrorApi<E> {
    public static final Integer DEFAULT_CODE = 19;

    @SerializedName("message")
    String message;

    @SerializedName("code")
    Integer code;

    @SerializedName("data")
    private E data;

    /**
     * Sets only message and code, so getData returns null for errors built here.
     */
    public ErrorApi(String message, Integer code) {
        this.message = message;
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    public E getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
