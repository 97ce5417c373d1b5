/*
 * User with the timestamps and flags of one sympathy, such as when it was created, accepted,
 * rejected or expires, plus online state, last seen time, state strings and avatar URLs at four
 * sizes. SympathyMutual, SympathyReceive and SympathySent extend it and add no members. equals
 * builds on User.equals and then checks the expiry times.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Sympathy extends User {
    @SerializedName("tms_create")
    private Date createTime;
    @SerializedName("tms_accept")
    private Date acceptTime;
    @SerializedName("tms_reject")
    private Date rejectTime;
    @SerializedName("tms_expired")
    private Date expireTime;
    @SerializedName("is_canceled")
    private Boolean canceled;
    @SerializedName("is_super")
    private Boolean superSympathy;
    /**
     * Boxed Long, so it stays null when the key is missing rather than becoming 0.
     */
    @SerializedName("tms_create_left")
    private Long createTimeLeft;
    @SerializedName("is_online")
    private Boolean online;
    @SerializedName("last_seen")
    private Date lastSeen;
    @SerializedName("avatar_100")
    private String avatar100;
    @SerializedName("avatar_180")
    private String avatar180;
    @SerializedName("avatar_360")
    private String avatar360;
    @SerializedName("avatar_540")
    private String avatar540;
    @SerializedName("state")
    private List<String> states;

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

    public Date getLastSeen() {
        return lastSeen;
    }

    public Boolean getOnline() {
        return online;
    }

    public List<String> getState() {
        return states;
    }

    public Date getAcceptTime() {
        return acceptTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Long getCreateTimeLeft() {
        return createTimeLeft;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public Date getRejectTime() {
        return rejectTime;
    }

    public Boolean getCanceled() {
        return canceled;
    }

    public Boolean getSuperSympathy() {
        return superSympathy;
    }

    @Override
    public boolean equals(Object o) {
        // Order matters: the identity check first, then User's check, then the type test that
        // guards the cast.
        if (o == this)
            return true;

        // User.equals is true only for a SympathyUser argument with an equal login and otherwise
        // falls back to Object identity, so a false here ends the comparison.
        if (!super.equals(o))
            return false;

        if (!(o instanceof Sympathy))
            return false;

        Sympathy sympathy = (Sympathy) o;

        if (expireTime != sympathy.expireTime)
            return false;

        if (expireTime != null && !expireTime.equals(sympathy.expireTime))
            return false;
        return true;
    }
}
