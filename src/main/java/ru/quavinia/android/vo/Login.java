/*
 * Gson fills every field from the snake_case key in its annotation, and nothing here changes them
 * afterwards, so an absent key stays null.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * The result of a login: the credentials and the staged registration state.
 */
public class Login implements BaseAuth {
    @SerializedName("uid")
    private String uid;
    @SerializedName("cookie")
    private String cookie;
    @SerializedName("login")
    private String login;
    /**
     * Arrives as a String here, while Message and LastMessage hold muid as a Long.
     */
    @SerializedName("muid")
    private String muid;
    /**
     * Boxed, so a missing key gives null, which callers can tell apart from a page at index 0.
     */
    @SerializedName("staged_reg_page_index")
    private Integer stagedRegPageIndex;
    @SerializedName("staged_reg_page_name")
    private String stagedRegPageName;
    @SerializedName("tg_confirm_link")
    private String tgConfirmLink;

    public String getUid() {
        return uid;
    }

    public String getCookie() {
        return cookie;
    }

    public String getLogin() {
        return login;
    }

    public String getMuid() {
        return muid;
    }

    public Integer getStagedRegPageIndex() {
        return stagedRegPageIndex;
    }

    public String getStagedRegPageName() {
        return stagedRegPageName;
    }

    public String getTgConfirmLink() {
        return tgConfirmLink;
    }
}
