/*
 * Chat contact as sent by the server and mapped by Gson. It carries profile data, online state,
 * unread count, last-message details and avatar links. The constructor sets profile fields only,
 * so the last-message fields are filled only by deserialization and stay null otherwise. Online
 * state, system name and unread count can be changed after creation through their setters.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Contact {

    @SerializedName("login")
    private String login;

    @SerializedName("name")
    private String name;

    @SerializedName("age")
    private Integer age;

    @SerializedName("sex")
    private String sex;

    /**
     * List of state strings exactly as received; no parsing is done here.
     */
    @SerializedName("state")
    private List<String> state;

    @SerializedName("is_online")
    private Boolean online;

    @SerializedName("city")
    private String city;

    @SerializedName("count_unread")
    private Integer countUnread;

    @SerializedName("last_message_muid")
    private Long lastMessageMuid;

    @SerializedName("last_message")
    private String lastMessage;

    /**
     * Parsed by Gson straight into a Date, so the incoming format must suit the Gson date
     * settings.
     */
    @SerializedName("last_message_tms")
    private Date lastMessageTms;

    @SerializedName("last_message_readed")
    private Boolean lastMessageReaded;

    @SerializedName("last_message_bits")
    private List<String> lastMessageBits;

    @SerializedName("avatar_100")
    private Uri avatar100;

    @SerializedName("avatar_180")
    private Uri avatar180;

    /**
     * Primitive flag: reads false when the key is missing.
     */
    @SerializedName("deleted_allow_mail")
    private boolean deletedAllowMail;

    @SerializedName("rank")
    private Integer rank;

    @SerializedName("feedback")
    private String feedback;

    @SerializedName("sys_name")
    private String sysName;

    @SerializedName("moderated")
    private boolean moderated;

    /**
     * The last-message fields are not parameters, so contacts built here have null lastMessage,
     * lastMessageMuid, lastMessageTms, lastMessageReaded and lastMessageBits.
     */
    public Contact(String login, String name, Integer age, String sex, List<String> state, Boolean online, String city, Integer countUnread, Uri avatar100, Uri avatar180, boolean deletedAllowMail, Integer rank, String feedback, String sysName, boolean moderated) {
        this.login = login;
        this.name = name;
        this.age = age;
        this.sex = sex;
        this.state = state;
        this.online = online;
        this.city = city;
        this.countUnread = countUnread;
        this.avatar100 = avatar100;
        this.avatar180 = avatar180;
        this.deletedAllowMail = deletedAllowMail;
        this.rank = rank;
        this.feedback = feedback;
        this.sysName = sysName;
        this.moderated = moderated;
    }

    public Integer getAge() {
        return age;
    }

    public Uri getAvatar100() {
        return avatar100;
    }

    public Uri getAvatar180() {
        return avatar180;
    }

    public String getCity() {
        return city;
    }

    public Integer getCountUnread() {
        // A missing count reads as 0, so callers never unbox a null here.
        return countUnread == null ? 0 : countUnread;
    }

    public String getFeedback() {
        return feedback;
    }

    public Boolean getOnline() {
        return online;
    }

    public List<String> getLastMessageBits() {
        return lastMessageBits;
    }

    public Long getLastMessageMuid() {
        return lastMessageMuid;
    }

    public Boolean getLastMessageReaded() {
        return lastMessageReaded;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public Date getLastMessageTms() {
        return lastMessageTms;
    }

    public String getPlaceholder() {
        // Returns the literal four-letter string "null" for every contact, not a null reference.
        return "null";
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public Integer getRank() {
        return rank;
    }

    public String getSex() {
        return sex;
    }

    public List<String> getState() {
        return state;
    }

    public String getSysName() {
        return sysName;
    }

    public boolean isDeletedAllowMail() {
        return deletedAllowMail;
    }

    public boolean isModerated() {
        return moderated;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    /**
     * Takes a primitive, so the count can't be reset to null through this setter.
     */
    public void setCountUnread(int countUnread) {
        this.countUnread = countUnread;
    }
}
