/*
 * Captcha part of a registration error: a key and a URL, which the UriDeserializer registered in
 * createRetrofit turns into a Uri.
 */
package ru.quavinia.android.api.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class CaptchaError {
    @SerializedName("key")
    private String key;
    @SerializedName("url")
    private Uri url;

    public String getKey() {
        return key;
    }

    public Uri getUrl() {
        return url;
    }
}
