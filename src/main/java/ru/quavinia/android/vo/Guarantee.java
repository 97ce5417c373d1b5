package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of a free placement guarantee request.
 */
public class Guarantee {
    @SerializedName("confirm")
    private Boolean confirm;
    @SerializedName("msg")
    private String msg;
    @SerializedName("success")
    private Boolean success;

    public Boolean getConfirm() {
        return confirm;
    }

    public String getMsg() {
        return msg;
    }

    public Boolean getSuccess() {
        return success;
    }
}
