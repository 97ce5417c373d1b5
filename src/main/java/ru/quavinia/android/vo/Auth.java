/*
 * Login session data filled by Gson from the keys in each annotation. It has no setters or
 * constructor arguments, so values come only from deserialization. It also exposes a return Uri
 * beyond the shared auth contract.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class Auth implements BaseAuth {

    @SerializedName("uid")
    String uid;

    @SerializedName("cookie")
    String cookie;

    @SerializedName("login")
    String login;

    @SerializedName("muid")
    String muid;

    @SerializedName("back_to")
    Uri backTo;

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

    public Uri getBackTo() {
        return backTo;
    }
}
