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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
