/*
 * Alert texts for photos, each in a full and a short form, for moderation and for strawberry; Text
 * carries this object under texts. Every getter returns its string as sent, or null when the key
 * is missing.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

public class PhotosText {

    @SerializedName("moderation_alert")
    String moderationAlert;
    @SerializedName("strawberry_alert")
    String strawberryAlert;
    @SerializedName("moderation_alert_short")
    String moderationAlertShort;
    @SerializedName("strawberry_alert_short")
    String strawberryAlertShort;


    public String getModerationAlert() {
        return moderationAlert;
    }

    public String getModerationAlertShort() {
        return moderationAlertShort;
    }

    public String getStrawberryAlert() {
        return strawberryAlert;
    }

    public String getStrawberryAlertShort() {
        return strawberryAlertShort;
    }
}
