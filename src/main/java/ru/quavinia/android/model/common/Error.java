/*
 * Gson target for the error part of a reply. The code is boxed, so its absence stays null. data
 * holds whatever Gson makes of the JSON without a type: maps, lists, strings or Double numbers.
 */
package ru.quavinia.android.model.common;

import com.google.gson.annotations.SerializedName;

/**
 * The error object of a query-style reply: code, message and its typed data.
 */
public class Error {
    @SerializedName("code")
    private Integer code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Object data;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
