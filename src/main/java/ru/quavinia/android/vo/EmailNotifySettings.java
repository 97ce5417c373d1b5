package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped email notification preferences. Some options arrive as strings and others as flags.
 * The getters return them as stored except isSubscribed, which inverts the unsubscribed flag.
 */
public class EmailNotifySettings {

    @SerializedName("notify_message")
    private String notifyMessage;

    @SerializedName("notify_comment_photo")
    private String notifyCommentPhoto;

    @SerializedName("notify_surprise")
    private String notifySurprise;

    @SerializedName("notify_comment_diary")
    private String notifyCommentDiary;

    @SerializedName("notify_article")
    private String notifyArticle;

    @SerializedName("notify_sympathy")
    private String notifySympathy;

    @SerializedName("notify_site_gift")
    private boolean notifySiteGift;

    @SerializedName("notify_site_bonus")
    private boolean notifySiteBonus;

    /**
     * Boxed, unlike the other flags, and unboxed in isNotifyPeoples, so it must be present in the
     * data before that call.
     */
    @SerializedName("notify_peoples")
    private Boolean notifyPeoples;

    @SerializedName("notify_visitors")
    private boolean notifyVisitors;

    @SerializedName("notify_birthday")
    private boolean notifyBirthday;

    @SerializedName("unsubscribed")
    private boolean unsubscribed;

    public String getNotifyMessage() {
        return notifyMessage;
    }

    public String getNotifyCommentPhoto() {
        return notifyCommentPhoto;
    }

    public String getNotifySurprise() {
        return notifySurprise;
    }

    public String getNotifySympathy() {
        return notifySympathy;
    }

    public boolean isNotifyBirthday() {
        return notifyBirthday;
    }

    public boolean isNotifySiteBonus() {
        return notifySiteBonus;
    }

    public boolean isNotifySiteGift() {
        return notifySiteGift;
    }

    public boolean isNotifyPeoples() {
        return notifyPeoples;
    }

    public boolean isNotifyVisitors() {
        return notifyVisitors;
    }

    public boolean isSubscribed() {
        // True unless the server marked the user unsubscribed; a missing key reads as subscribed.
        return !unsubscribed;
    }
}
