/*
 * Wraps the CaptchaData sent under data; getData returns null if that key is absent.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.vo.CaptchaData;

public class CaptchaRecreate {

    @SerializedName("data")
    private CaptchaData data;

    public CaptchaData getData() {
        return data;
    }
}
