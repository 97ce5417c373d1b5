/*
 * Holds contact_url, muid and version from an OAuth response. Only the URL and muid have getters,
 * and both may be null.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

public class OAuthContactUrl {

    @SerializedName("contact_url")
    private String contactUrl;
    @SerializedName("muid")
    private String muid;
    @SerializedName("version")
    private String version;

    public String getContactUrl() {
        return contactUrl;
    }

    public String getMuid() {
        return muid;
    }

}
