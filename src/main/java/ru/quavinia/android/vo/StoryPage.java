/*
 * Gson-mapped single page of a story: image, dark flag, an optional link, a title and text, and
 * how long the page stays visible. All fields have getters only, so pages are read-only after
 * parsing.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class StoryPage {
    @SerializedName("number")
    private int number;
    @SerializedName("img")
    private Uri image;
    @SerializedName("is_dark")
    private boolean dark;
    @SerializedName("link_text")
    private String linkText;
    @SerializedName("link_url")
    private Uri linkUrl;
    /**
     * Time in whole seconds, as the key says; a caller that needs milliseconds multiplies by 1000,
     * so 5 becomes 5000.
     */
    @SerializedName("visible_time_sec")
    private int visibleTimeSec;
    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;

    public Uri getImage() {
        return image;
    }

    public String getLinkText() {
        return linkText;
    }

    public Uri getLinkUrl() {
        return linkUrl;
    }

    public int getNumber() {
        return number;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public int getVisibleTimeSec() {
        return visibleTimeSec;
    }

    public boolean getDark() {
        return dark;
    }
}
