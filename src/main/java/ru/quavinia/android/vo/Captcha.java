/*
 * Gson result of a captcha request: a success flag plus nested details.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

public class Captcha {

    @SerializedName("successful")
    private boolean successful;

    @SerializedName("data")
    private CaptchaData data;

    public CaptchaData getData() {
        return data;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
