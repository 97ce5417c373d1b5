/*
 * Gson-mapped result of a registration step. It carries the uid, login, cookie and muid that
 * BaseAuth exposes, plus registration data such as the phone, a confirmation code length and a
 * confirmation link.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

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
    @SerializedName("code_length")
    private int codeLength;
    @SerializedName("phone")
    private String phone;
    @SerializedName("password")
    private String password;
    @SerializedName("tg_confirm_link")
    private String tgConfirmLink;

    /** The registration's own comet channel (staged_reg_<channel>), which follows its stages. */
    @SerializedName("comet_channel")
    private String cometChannel;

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

    /** The new user's id, as the preferences keep it. */
    public long getUserId() {
        // A null or empty uid gives 0, and any other text must be a decimal number or
        // Long.parseLong throws NumberFormatException; for example "123" gives 123.
        return uid == null || uid.isEmpty() ? 0 : Long.parseLong(uid);
    }

    public String getCometChannel() {
        return cometChannel;
    }

    public String getTgConfirmLink() {
        return tgConfirmLink;
    }
}
