/*
 * One page of chat data: messages keyed by string, flags for end of history and for many unread, a
 * filter, an incompatibility reason and the menu entries.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import ru.quavinia.android.vo.MenuChatData;
import ru.quavinia.android.vo.Message;

public class Messages {
    @SerializedName("messages")
    private Map<String, Message> messages;

    @SerializedName("eof_history")
    private Boolean eofHistory;

    @SerializedName("incompatible_reason")
    private String incompatibleReason;

    @SerializedName("filter")
    private String filter;

    @SerializedName("many_unread")
    private Boolean manyUnread;

    @SerializedName("menu")
    private List<MenuChatData> menu;

    /**
     * A missing eof_history counts as false, so callers can test it directly. getManyUnread, by
     * contrast, returns the boxed value and may be null.
     */
    public boolean getEofHistory() {
        return this.eofHistory == null ? false : this.eofHistory;
    }

    public String getFilter(){
        return this.filter;
    }

    public String getIncompatibleReason() {
        return incompatibleReason;
    }

    public Boolean getManyUnread() {
        return manyUnread;
    }

    public List<MenuChatData> getMenu() {
        return menu;
    }

    public Map<String, Message> getMessages() {
        return messages;
    }
}
