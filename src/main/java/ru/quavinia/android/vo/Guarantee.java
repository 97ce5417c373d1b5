/*
 * Gson-read answer to a guarantee request: a success flag, a message and a confirm question.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of a free placement guarantee request.
 */
public class Guarantee {
    /** The question to ask before a paid placement, when the free one can't be used. */
    @SerializedName("confirm")
    private String confirm;
    @SerializedName("msg")
    private String msg;
    @SerializedName("success")
    private Boolean success;

    public String getConfirm() {
        return confirm;
    }

    public String getMessage() {
        return msg;
    }

    /**
     * A missing or null success value counts as false, so callers get a plain boolean without a
     * null check.
     */
    public boolean isSuccess() {
        return Boolean.TRUE.equals(success);
    }
}
