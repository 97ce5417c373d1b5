/*
 * Gson-mapped response holding a URL and a muid, both read-only once parsed.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

public class PhotoOauthUrl {

    @SerializedName("url")
    String url;
    @SerializedName("muid")
    String muid;

    public String getUrl() {
        return url;
    }

    public String getMuid() {
        return muid;
    }
}
