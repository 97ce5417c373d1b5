package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Registration reply; also serves as auth data through BaseAuth.
 */
public class Registration implements BaseAuth {
    @SerializedName("uid")
    private String uid;
    @SerializedName("login")
    private String login;
    @SerializedName("type")
    private String type;
    @SerializedName("cookie")
    private String cookie;
    @SerializedName("muid")
    private String muid;
    /**
     * Primitive int, so a missing "code_length" reads as 0.
     */
    @SerializedName("code_length")
    private int codeLength;
    @SerializedName("phone")
    private String phone;
    /**
     * Phone and password have no getters here and are reachable only through Gson.
     */
    @SerializedName("password")
    private String password;
    @SerializedName("tg_confirm_link")
    private String tgConfirmLink;

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getCookie() {
        return cookie;
    }

    @Override
    public String getLogin() {
        return login;
    }

    @Override
    public String getMuid() {
        return muid;
    }

    public String getTgConfirmLink() {
        return tgConfirmLink;
    }
}
