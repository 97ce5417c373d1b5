/*
 * Gson-mapped description of an active bonus that toBonus turns into the stored Bonus entity,
 * choosing localized text and image by language and converting a remaining-seconds count into an
 * absolute expiry time.
 */
package ru.quavinia.android.comet.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Map;

import ru.quavinia.android.database.UriConverter;
import ru.quavinia.android.vo.Bonus;
import ru.quavinia.android.vo.FilterSet;

public class BonusActive {
    @SerializedName("bonus_id")
    private String bonusId;
    @SerializedName("left")
    private Integer left;
    @SerializedName("active_to_unix")
    private String activeToUnix;
    @SerializedName("coef")
    private Double coef;
    @SerializedName("texts")
    private Map<String, String> texts;
    @SerializedName("weight")
    private String weight;
    @SerializedName("images")
    private Map<String, String> images;
    @SerializedName("is_show_popup")
    private Boolean isShowPopup;
    @SerializedName("filter_data")
    private FilterSet filterData;

    public Bonus toBonus(String lang) {
        if (bonusId == null) { return null; }

        // left counts seconds from now, and multiplying by 1000L keeps the arithmetic in long, so
        // left = 3600 gives now plus 3,600,000 ms; a missing left gives no expiry.
        Date dateExpired = left != null ? new Date(System.currentTimeMillis() + left * 1000L) : null;
        // Falls back to the "default" key when lang is absent, and to null when neither key
        // exists; texts, images and coef are used without checks, so they must be present whenever
        // bonus_id is.
        String text = texts.containsKey(lang) ? texts.get(lang) : texts.get("default");
        String image = images.containsKey(lang) ? images.get(lang) : images.get("default");
        // coef.intValue() truncates, so a coefficient of 1.5 is stored as 1.
        return new Bonus(
                bonusId,
                coef.intValue(),
                dateExpired,
                text,
                new UriConverter().stringToUri(image),
                weight
        );
    }

    public FilterSet getFilterData() { return filterData; }
}
