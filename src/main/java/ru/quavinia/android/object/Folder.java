/*
 * Describes one message folder by its system name, display name, total and unread counts, and
 * passes it between screens as a Parcelable. Identity rests on sysName alone, so equals and
 * hashCode let a list find a folder whose display name has changed. toString gives the name to
 * adapters that print objects directly.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message folder: its system name, display name and message counts (messages/folders).
 */
public class Folder implements Parcelable {

    private String sysName;
    private String name;
    private int totalCount;
    private int unreadCount;

    public Folder() {
    }

    /** A copy, so later changes to the original don't reach it. */
    public Folder(Folder folder) {
        // Copies the four field values; sharing the string references is harmless because String
        // is immutable.
        this(folder.sysName, folder.name, folder.totalCount, folder.unreadCount);
    }

    public Folder(String sysName, String name) {
        this.sysName = sysName;
        this.name = name;
    }

    public Folder(String sysName, String name, int totalCount, int unreadCount) {
        this.sysName = sysName;
        this.name = name;
        this.totalCount = totalCount;
        this.unreadCount = unreadCount;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected Folder(Parcel in) {
        sysName = in.readString();
        name = in.readString();
        totalCount = in.readInt();
        unreadCount = in.readInt();
    }

    public String getSysName() {
        return sysName;
    }

    public String getName() {
        return name;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** The unread count under the oldest screens' name. */
    public int getNewCount() {
        return unreadCount;
    }

    /** The folders list shows a folder's total beside its unread count. */
    public boolean isShowTotal() {
        return true;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setNewCount(int newCount) {
        // Writes unreadCount, the same field that getUnreadCount and getNewCount return; there is
        // no separate new-message counter.
        this.unreadCount = newCount;
    }

    /** Folders are the same when their system names are (the spinner finds a renamed one by it). */
    @Override
    public boolean equals(Object o) {
        // A null sysName makes a folder equal to nothing, not even itself, so such a folder never
        // matches in a list lookup.
        return o instanceof Folder && sysName != null && sysName.equals(((Folder) o).sysName);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null sysName, which keeps hashCode consistent with equals: equal folders
        // always share a non-null sysName and therefore its hash.
        return sysName == null ? 0 : sysName.hashCode();
    }

    /** The spinner of the move dialog shows the folder's name. */
    @Override
    public String toString() {
        // May be null when no name was set.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes must stay in the order the Parcel constructor reads: two strings, then total,
        // then unread.
        dest.writeString(sysName);
        dest.writeString(name);
        dest.writeInt(totalCount);
        dest.writeInt(unreadCount);
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}
