/*
 * Gson-mapped folder with the keys sys_name, folder_name, total and unread. The two names can be
 * changed later through setters, while the counts keep the values they were created with.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * A message folder: its system name, shown name and message counts.
 */
public class Folder {
    @SerializedName("sys_name")
    private String systemName;
    @SerializedName("folder_name")
    private String folderName;
    /**
     * The counts are boxed and may be null when a key is missing, and unboxing a null throws
     * NullPointerException.
     */
    @SerializedName("total")
    private Integer totalCount;
    @SerializedName("unread")
    private Integer unreadCount;

    public Folder(String systemName, String folderName, Integer totalCount, Integer unreadCount) {
        this.systemName = systemName;
        this.folderName = folderName;
        this.totalCount = totalCount;
        this.unreadCount = unreadCount;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * Changes only this object, and the counts stay as they were received.
     */
    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }
}
