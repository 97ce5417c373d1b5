/*
 * One OAuth contact with icon, title, type, url and value strings. Only type and value have
 * getters, and each returns null when its key is absent.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

public class ProfileOAuthContact {
    @SerializedName("icon")
    private String icon;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private String url;
    @SerializedName("value")
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
