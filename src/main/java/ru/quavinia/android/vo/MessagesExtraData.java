/*
 * Immutable set of chat-page extras fixed in the constructor: a filter string, the reason text for
 * an incompatible chat and a boxed many-unread flag.
 */
package ru.quavinia.android.vo;

/**
 * What a chat page carries besides its messages.
 */
public class MessagesExtraData {
    private final String filter;
    private final String incompatibleReason;
    /**
     * Boxed, so null means the value was not given, as opposed to false.
     */
    private final Boolean manyUnread;

    public MessagesExtraData(String filter, String incompatibleReason, Boolean manyUnread) {
        this.filter = filter;
        this.incompatibleReason = incompatibleReason;
        this.manyUnread = manyUnread;
    }

    public String getFilter() {
        return filter;
    }

    public String getIncompatibleReason() {
        return incompatibleReason;
    }

    public Boolean getManyUnread() {
        return manyUnread;
    }
}
