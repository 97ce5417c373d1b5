/*
 * Per-field login error data: login and password each hold the string sent under that key, or null
 * when the key is missing.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

public class LoginError {
    @SerializedName("login")
    private String login;
    @SerializedName("password")
    private String password;

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
