/*
 * Gson-mapped payload for a deleted message, carrying its muid, read flag and unread count plus a
 * description of the message that is now last, exposed through getters. Every field is boxed or an
 * object, so any key missing from the JSON reads back as null.
 */
package ru.quavinia.android.comet.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class MessageDelete {
    public Long getMuid() { return muid; }

    @SerializedName("muid")
    Long muid;

    public Boolean getReaded() { return readed; }

    @SerializedName("readed")
    Boolean readed;

    public Integer getCountUnread() { return countUnread; }

    @SerializedName("count_unread")
    Integer countUnread;

    public String getLastMessage() { return lastMessage; }

    public List<String> getLastMessageBits() {
        return lastMessageBits;
    }

    public Long getLastMessageMuid() {
        return lastMessageMuid;
    }

    public Boolean getLastMessageReaded() {
        return lastMessageReaded;
    }

    public Date getLastMessageTms() {
        return lastMessageTms;
    }

    @SerializedName("last_message")
    String lastMessage;
    @SerializedName("last_message_bits")
    private List<String> lastMessageBits;
    @SerializedName("last_message_id")
    Long lastMessageId;
    @SerializedName("last_message_muid")
    Long lastMessageMuid;
    @SerializedName("last_message_readed")
    private Boolean lastMessageReaded;
    /**
     * Parsed into a Date by the Gson instance in use, so the JSON value must match a date format
     * that instance accepts.
     */
    @SerializedName("last_message_tms")
    private Date lastMessageTms;
}
