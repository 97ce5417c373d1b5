/*
 * Gson-mapped state of a phone confirmation step. It holds the current and new numbers, example
 * prefix and number, resend value, required code length and whether the phone is confirmed. The
 * primitive fields read 0 or false when their keys are absent.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

public class ConfirmPhoneInfo {

    @SerializedName("type")
    private String type;

    @SerializedName("phone")
    private String phone;

    @SerializedName("phone_new")
    private String phoneNew;

    @SerializedName("resend")
    private int resend;

    @SerializedName("prefix_example")
    private String prefixExample;

    @SerializedName("phone_example")
    private String phoneExample;

    @SerializedName("phone_confirmed")
    private boolean phoneConfirmed;

    @SerializedName("code_length")
    private int codeLength;

    public int getCodeLength() {
        return codeLength;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneExample() {
        return phoneExample;
    }

    public String getPhoneNew() {
        return phoneNew;
    }

    public String getPrefixExample() {
        return prefixExample;
    }

    public int getResend() {
        return resend;
    }

    public String getType() {
        return type;
    }

    public boolean isPhoneConfirmed() {
        return phoneConfirmed;
    }
}
