/*
 * Chat folder as returned by the server through Gson, with system name, display name and total and
 * unread counts. It is Parcelable so it can travel in Intents and Bundles; the error field is not
 * parceled.
 */
package ru.quavinia.android.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.model.common.Error;

public class ChatFolder implements Parcelable {
    @Expose
    @SerializedName(value = "error")
    private Error error;
    @Expose
    @SerializedName(value = "sys_name")
    private String sysName;
    @Expose
    @SerializedName(value = "folder_name")
    private String folderName;
    @Expose
    @SerializedName(value = "count_unread")
    private Integer countUnread;
    @Expose
    @SerializedName(value = "count_total")
    private Integer countTotal;
    @Expose
    @SerializedName(value = "cnt")
    private Integer cnt;

    /**
     * Builds a local folder with zero total and unread counts.
     */
    public ChatFolder(String sysName, String name) {
        this(sysName, name, 0, 0);
    }

    public ChatFolder(String sysName, String folderName, int countTotal, int countUnread) {
        this.sysName = sysName;
        this.folderName = folderName;
        this.countTotal = countTotal;
        this.countUnread = countUnread;
        cnt = 0;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: sysName, folderName,
     * countTotal, countUnread, cnt. error is not restored, so isSuccess is true after unparceling.
     */
    protected ChatFolder(Parcel in) {
        sysName = (String) in.readValue(String.class.getClassLoader());
        folderName = (String) in.readValue(String.class.getClassLoader());
        countTotal = (Integer) in.readValue(Long.class.getClassLoader());
        countUnread = (Integer) in.readValue(Long.class.getClassLoader());
        cnt = (Integer) in.readValue(Long.class.getClassLoader());
    }

    public Error getError() {
        return error;
    }

    /**
     * Success means the response carried no "error" object.
     */
    public boolean isSuccess() {
        return getError() == null;
    }

    public String getSysName() {
        return sysName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String name) {
        this.folderName = name;
    }

    public Integer getCountUnread() {
        return countUnread;
    }

    /**
     * Throws NullPointerException when countUnread is null, for example when the JSON had no
     * "count_unread".
     */
    public Integer getUnreadCount() {
        return getCountUnread().intValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag with each value, so null fields survive the round trip as
        // null.
        dest.writeValue(sysName);
        dest.writeValue(folderName);
        dest.writeValue(countTotal);
        dest.writeValue(countUnread);
        dest.writeValue(cnt);
    }

    public static final Parcelable.Creator<ChatFolder> CREATOR = new Parcelable.Creator<ChatFolder>() {
        @Override
        public ChatFolder createFromParcel(Parcel in) {
            return new ChatFolder(in);
        }

        @Override
        public ChatFolder[] newArray(int size) {
            return new ChatFolder[size];
        }
    };


}
