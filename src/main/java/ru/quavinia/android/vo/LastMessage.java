/*
 * Snapshot of one contact's last message, built only through its constructor, which stores every
 * argument as given.
 */
package ru.quavinia.android.vo;

import java.util.Date;
import java.util.List;

/**
 * The last message of a contact, kept beside the contact list.
 */
public class LastMessage {
    /**
     * Public and non-final with no getter, so callers read it, and may reassign it, directly.
     */
    public String contact;
    private Long muid;
    private String text;
    private List<String> bits;
    /**
     * Boxed, unlike mine, so a caller may pass null for an unknown read state; isRead then returns
     * that null.
     */
    private Boolean read;
    private Date date;
    private boolean mine;

    public LastMessage(String contact, Long muid, String text, List<String> bits, Boolean read, Date date, boolean mine) {
        this.contact = contact;
        this.muid = muid;
        this.text = text;
        this.bits = bits;
        this.read = read;
        this.date = date;
        this.mine = mine;
    }

    public Long getMuid() {
        return muid;
    }

    public String getText() {
        return text;
    }

    public List<String> getBits() {
        return bits;
    }

    public Boolean isRead() {
        return read;
    }

    public Date getDate() {
        return date;
    }

    public boolean isMine() {
        return mine;
    }
}
