/*
 * User shown in the sympathy feed, mapped from JSON with avatars, photos and state strings, plus a
 * date and score that are set in code. SympathyUserAndPhotos wraps it and compares wrappers by
 * this user's score and login.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class SympathyUser extends User {

    @SerializedName("avatar_100")
    private String avatar100;
    @SerializedName("avatar_180")
    private String avatar180;
    @SerializedName("avatar_360")
    private String avatar360;
    @SerializedName("avatar_540")
    private String avatar540;
    @SerializedName("photos")
    private List<SympathyPhoto> photos;
    @SerializedName("state")
    private List<String> states;
    /**
     * Has no SerializedName, so it stays null unless setDate is called or the JSON has a key
     * literally named date.
     */
    private Date date;
    /**
     * Starts at 0 and changes only through setScore.
     */
    private int score = 0;

    public String getAvatar100() {
        return avatar100;
    }

    public String getAvatar180() {
        return avatar180;
    }

    public String getAvatar360() {
        return avatar360;
    }

    public String getAvatar540() {
        return avatar540;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<SympathyPhoto> getPhotos() {
        return photos;
    }

    public int getScore() {
        return score;
    }

    public void setAvatar100(String avatar100) {
        this.avatar100 = avatar100;
    }

    public void setAvatar180(String avatar180) {
        this.avatar180 = avatar180;
    }

    public void setAvatar360(String avatar360) {
        this.avatar360 = avatar360;
    }

    public void setAvatar540(String avatar540) {
        this.avatar540 = avatar540;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
