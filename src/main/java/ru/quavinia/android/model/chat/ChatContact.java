/*
 * Gson target for one chat-list entry. fromContact also builds one by hand from the newer Contact
 * type, so both lists can feed the older screens. Only the unread count changes after creation,
 * through addUnreadCount. Every other field is set once, by Gson or by fromContact.
 */
package ru.quavinia.android.model.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.Contact;

/**
 * A contact of the chat list (messages/contact-list) as the oldest chat screens keep it. A new,
 * empty one stands for "no page loaded yet": it has no last message id.
 */
public class ChatContact {

    @SerializedName("login")
    private String login;

    @SerializedName("name")
    private String name;

    @SerializedName("sex")
    private String sex;

    /**
     * Null when the reply or the source Contact has no state.
     */
    @SerializedName("state")
    private List<String> states;

    @SerializedName("avatar_100")
    private String avatar100;

    @SerializedName("avatar_180")
    private String avatar180;

    @SerializedName("deleted_allow_mail")
    private boolean deletedAllowMail;

    @SerializedName("count_unread")
    private int unreadCount;

    /**
     * Kept as a string; null means no last message is known.
     */
    @SerializedName("last_message_muid")
    private String lastMessageId;

    /**
     * Gson and fromContact both start from this constructor, with every field null, false or 0.
     */
    public ChatContact() {
    }

    /** The same contact as the newer chat list holds it; a missing unread count is 0. */
    public static ChatContact fromContact(Contact contact) {
        ChatContact chatContact = new ChatContact();
        chatContact.login = contact.getLogin();
        chatContact.name = contact.getName();
        chatContact.sex = contact.getSex();
        chatContact.states = contact.getState();
        // toString is called only on a present avatar, so a missing avatar stays null and never
        // becomes the text "null".
        chatContact.avatar100 = contact.getAvatar100() == null ? null : contact.getAvatar100().toString();
        chatContact.avatar180 = contact.getAvatar180() == null ? null : contact.getAvatar180().toString();
        chatContact.deletedAllowMail = contact.isDeletedAllowMail();
        // A null count becomes 0, so the primitive field never unboxes null.
        chatContact.unreadCount = contact.getCountUnread() == null ? 0 : contact.getCountUnread();
        // String.valueOf is called only for a non-null id, because on a null object it would give
        // the text "null".
        chatContact.lastMessageId = contact.getLastMessageMuid() == null ? null : String.valueOf(contact.getLastMessageMuid());
        return chatContact;
    }

    /** A new message (positive delta) or messages read (negative); the count never goes below 0. */
    public void addUnreadCount(int delta) {
        // 2 unread with a delta of -5 gives 0, not -3.
        unreadCount = Math.max(0, unreadCount + delta);
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public List<String> getStates() {
        return states;
    }

    public String getAvatar100() {
        return avatar100;
    }

    public String getAvatar180() {
        return avatar180;
    }

    public boolean isDeletedAllowMail() {
        return deletedAllowMail;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }
}
