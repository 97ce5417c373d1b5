/*
 * Gson fills three fields from the comet payload by their JSON names, and the getters return them
 * under other names: getCountUnread gives sys_name and getMuid gives count_unread.
 */
package ru.quavinia.android.comet.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Comet payload of messages_readed and message_deleted on a notify channel: the contact, the
 * folder its messages are in and a message count, which Realplexer hands to MessagesRepository's
 * decreaseUnreadCount / updateUnreadCount as (login, folder, count).
 */
public class CometContact {
    @SerializedName("contact")
    private String contact;
    @SerializedName("sys_name")
    private String sysName;
    /**
     * count_unread may be absent from the payload, so it is an Integer and can be null.
     */
    @SerializedName("count_unread")
    private Integer countUnread;

    public String getContact() { return contact; }

    /** The folder (sys_name) whose counters change. */
    public String getCountUnread() { return sysName; }

    /** The message count. */
    public Integer getMuid() { return countUnread; }
}
