/*
 * Reads the allow_confirm_phone flag; a missing key leaves it false.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the user may confirm a phone.
 */
public class PhoneInfoSettings {
    @SerializedName("allow_confirm_phone")
    private boolean allowConfirmPhone;

    public boolean isAllowConfirmPhone() {
        return allowConfirmPhone;
    }
}
