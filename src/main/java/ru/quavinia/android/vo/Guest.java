/*
 * Describes one profile visitor, either read by Gson from the server's keys or built through the
 * full constructor. Age and the flags are boxed, so each may be null when its key is missing.
 * createHidden builds a guest that knows only its visit time. The marker is extra state that the
 * constructor never fills; it changes only through setMarker.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A visitor of the user's profile.
 */
public class Guest {
    @SerializedName("login")
    private String login;
    @SerializedName("name")
    private String name;
    @SerializedName("sex")
    private String sex;
    @SerializedName("age")
    private Integer age;
    @SerializedName("avatar_100")
    private Uri avatar;
    /**
     * The guest's state strings as sent, or null when absent; the constructor stores the given
     * list itself, not a copy.
     */
    @SerializedName("states")
    private List<String> states;
    @SerializedName("is_online")
    private Boolean isOnline;
    @SerializedName("is_blocked")
    private Boolean isBlocked;
    @SerializedName("is_favorite")
    private Boolean isFavorite;
    @SerializedName("last_tms")
    private Date lastTms;
    @SerializedName("is_strawberry")
    private Boolean isStrawberry;
    @SerializedName("is_moderated")
    private Boolean isModerated;
    @SerializedName("city")
    private String city;
    /**
     * Not filled by the constructor; it stays null until setMarker is called.
     */
    private String marker;

    public Guest(String login, String name, String sex, Integer age, Uri avatar, List<String> states, Boolean isOnline,
                 Boolean isBlocked, Boolean isFavorite, Date lastTms, Boolean isStrawberry, Boolean isModerated, String city) {
        this.login = login;
        this.name = name;
        this.sex = sex;
        this.age = age;
        this.avatar = avatar;
        this.states = states;
        this.isOnline = isOnline;
        this.isBlocked = isBlocked;
        this.isFavorite = isFavorite;
        this.lastTms = lastTms;
        this.isStrawberry = isStrawberry;
        this.isModerated = isModerated;
        this.city = city;
    }

    /** A guest the user may not see: only the visit time is known. */
    public static Guest createHidden(Date lastTms) {
        // Every field but lastTms is null, so the boxed getters such as isOnline and getAge return
        // null for this guest, and unboxing them would throw NullPointerException.
        return new Guest(null, null, null, null, null, null, null, null, null, lastTms, null, null, null);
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

    public Integer getAge() {
        return age;
    }

    public Uri getAvatar() {
        return avatar;
    }

    public List<String> getStates() {
        return states;
    }

    /**
     * Returns the Boolean as stored, so null means unknown; Boolean.TRUE.equals avoids a
     * NullPointerException when branching on it.
     */
    public Boolean isOnline() {
        return isOnline;
    }

    public Boolean isBlocked() {
        return isBlocked;
    }

    public Boolean isFavorite() {
        return isFavorite;
    }

    public Date getLastTms() {
        return lastTms;
    }

    public Boolean isStrawberry() {
        return isStrawberry;
    }

    public Boolean isModerated() {
        return isModerated;
    }

    public String getCity() {
        return city;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }
}
