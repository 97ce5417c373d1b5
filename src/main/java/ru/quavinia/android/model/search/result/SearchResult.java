/*
 * Gson target for one person on a search page, also offered to the avatar code through HasAvatar.
 * Most fields are boxed and stay null when the server leaves them out. avatarPrivate is primitive
 * and reads as false in that case.
 */
package ru.quavinia.android.model.search.result;

import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.utils.HasAvatar;

/**
 * One person of a search page ("search" answers a list of them).
 */
public class SearchResult implements HasAvatar {

    @SerializedName("login")
    private String login;
    @SerializedName("name")
    private String name;
    @SerializedName("sex")
    private String sex;
    @SerializedName("age")
    private Integer age;
    @SerializedName("city")
    private String city;
    @SerializedName("is_online")
    private Boolean online;
    @SerializedName("last_seen")
    private String lastSeen;
    @SerializedName("photos_count")
    private Integer photosCount;
    @SerializedName("avatar_100")
    private String avatar100;
    @SerializedName("avatar_540")
    private String avatar540;
    @SerializedName("is_vip")
    private Boolean vip;
    @SerializedName("is_avatar_private")
    private boolean avatarPrivate;
    /** When the user last opened this person's profile; null when never. */
    @SerializedName("last_visit")
    private String lastVisit;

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

    public String getCity() {
        return city;
    }

    /**
     * May be null when the reply omits is_online.
     */
    public Boolean getOnline() {
        return online;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public Integer getPhotosCount() {
        return photosCount;
    }

    public String getAvatar100() {
        return avatar100;
    }

    /**
     * Boxed, so it may be null, not just false.
     */
    public Boolean getIsVip() {
        return vip;
    }

    public String getAvatar540() {
        return avatar540;
    }

    public String getLastVisit() {
        return lastVisit;
    }

    @Override
    public boolean hasAvatarImage() {
        // Only the 540 avatar counts: a person who has just avatar_100, or an empty avatar_540,
        // has no image here.
        return avatar540 != null && !avatar540.isEmpty();
    }

    @Override
    public boolean isAvatarPrivate() {
        return avatarPrivate;
    }
}
