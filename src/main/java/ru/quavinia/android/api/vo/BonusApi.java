/*
 * Gson form of a bonus as the server sends it, turned into the app's Bonus by toBonus; the popup
 * flag is read through its own getter.
 */
package ru.quavinia.android.api.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import ru.quavinia.android.vo.Bonus;

public class BonusApi {

    @SerializedName("bonus_id")
    private String bonusId;
    @SerializedName("coef")
    private Integer coef;
    @SerializedName("left")
    private Integer left;
    @SerializedName("title")
    private String title;
    @SerializedName("image_url")
    Uri imageUrl;
    @SerializedName("is_personal")
    private Boolean personal;
    @SerializedName("weight")
    private String weight;
    @SerializedName("is_show_popup")
    private Boolean showPopup;

    public Bonus toBonus() {
        // A bonus without an id yields null, so callers must handle a missing bonus.
        if (this.bonusId == null) return null;

        Date expiresAt = null;
        // left counts seconds from now; for example, left 3600 gives a date one hour after this
        // call. The long factor keeps large values from overflowing int. A null left leaves the
        // bonus without an expiry.
        if (this.left != null) {
            expiresAt = new Date(System.currentTimeMillis() + this.left * 1000L);
        }

        return new Bonus(this.bonusId, this.coef, expiresAt, this.title, this.imageUrl, this.weight);
    }

    public Boolean getShowPopup() {
        return this.showPopup;
    }

}
