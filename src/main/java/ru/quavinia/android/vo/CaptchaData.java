/*
 * Gson-mapped captcha details: a uid, a type string and a nested captcha error object.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.api.vo.CaptchaError;

public class CaptchaData {

    @SerializedName("uid")
    private String uid;

    @SerializedName("type")
    private String type;

    @SerializedName("captcha")
    private CaptchaError captcha;

    public CaptchaError getCaptcha() {
        return captcha;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }
}
