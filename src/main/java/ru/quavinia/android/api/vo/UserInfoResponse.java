/*
 * Gson-mapped reply wrapper whose "uinfo" JSON object is exposed as a UserInfo.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

public class UserInfoResponse {
    @SerializedName("uinfo")
    UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
