/*
 * A payment method, read by Gson or built by hand: the page URL and title as strings, and the icon
 * as an android.net.Uri.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * A payment method of the cash page.
 */
public class PaymentMethod {
    @SerializedName("page_url")
    private String pageUrl;
    @SerializedName("title")
    private String title;
    /**
     * Its key says url, but the type is Uri, unlike pageUrl, which stays a String.
     */
    @SerializedName("icon_url")
    private android.net.Uri iconUrl;

    public PaymentMethod(String pageUrl, String title, android.net.Uri iconUrl) {
        this.pageUrl = pageUrl;
        this.title = title;
        this.iconUrl = iconUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getTitle() {
        return title;
    }

    public android.net.Uri getIconUrl() {
        return iconUrl;
    }
}
