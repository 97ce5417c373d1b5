/*
 * Phone number and its confirmation flag, nested under phone_info in UserInfo; only the number has
 * a getter.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

public class PhoneInfo {

    @SerializedName("phone")
    String phone;
    @SerializedName("phone_confirmed")
    Boolean phoneConfirmed;

    public String getPhone() {
        return phone;
    }
}
