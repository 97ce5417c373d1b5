/*
 * Registration failure details: a type, uid, email, phone and name, a force flag, an email
 * duplicate flag and an optional captcha.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

public class RegistrationError {

    @SerializedName("type")
    private String type;
    @SerializedName("uid")
    private String uid;
    @SerializedName("need_force")
    private Boolean needForce;
    @SerializedName("email")
    private String email;
    @SerializedName("email_dup")
    private Boolean emailDup;
    @SerializedName("phone")
    private String phone;
    @SerializedName("name")
    private String name;
    @SerializedName("captcha")
    private CaptchaError captcha;

    public CaptchaError getCaptcha() {
        return captcha;
    }

    public String getEmail() { return email; }

    public String getName() {
        return name;
    }

    public Boolean getNeedForce() {
        return needForce;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    /**
     * A missing email_dup counts as false, whereas getNeedForce returns the boxed value, which may
     * be null.
     */
    public boolean getEmailDup() {
        return emailDup == null ? false : emailDup;
    }
}
