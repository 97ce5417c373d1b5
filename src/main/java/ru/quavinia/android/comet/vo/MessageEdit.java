/*
 * Gson-mapped payload for an edited message; its muid identifies the message, and the getters
 * return the new text and preview unchanged.
 */
package ru.quavinia.android.comet.vo;

import com.google.gson.annotations.SerializedName;

public class MessageEdit {
    @SerializedName("muid")
    private Long muid;
    @SerializedName("text")
    private String text;
    @SerializedName("preview")
    private String preview;

    public String getText() {
        return text;
    }

    public Long getMuid() {
        return muid;
    }

    public String getPreview() { return preview; }
}
