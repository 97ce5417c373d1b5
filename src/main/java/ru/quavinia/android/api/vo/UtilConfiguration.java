/*
 * Holds a configuration reply that Gson fills from the JSON key named in each SerializedName, and
 * the getters return the parsed values unchanged. Every field is a reference type, so a key
 * missing from the reply leaves its field null, and callers must check it before unboxing or
 * iterating.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import ru.quavinia.android.vo.FilterSet;
import ru.quavinia.android.vo.MenuChatData;

public class UtilConfiguration {
    @SerializedName("hide_strawberry")
    private Boolean hideStrawberry;
    @SerializedName("bonus")
    private BonusApi bonus;
    @SerializedName("is_show_ads")
    private Boolean isShowAds;
    @SerializedName("promo_surprises")
    private List<Object> promoSurprises;
    @SerializedName("show_pay_hint")
    private String showPayHint;
    @SerializedName("bonus_filters")
    private List<FilterSet> bonusFilters;
    @SerializedName("menu")
    private List<MenuChatData> menu;
    /** The bonus text and the settings block, as UtilRepository reads them; no reply declares them. */
    @SerializedName("bonus_message")
    private String bonusMessage;
    @SerializedName("settings")
    private Map<String, Object> settings;

    public BonusApi getBonus() {
        return bonus;
    }

    public List<FilterSet> getBonusFilters() {
        return bonusFilters;
    }

    /**
     * Returns a boxed Boolean, so an absent "is_show_ads" key yields null rather than false, and
     * unboxing it directly would throw.
     */
    public Boolean getIsShowAds() {
        return isShowAds;
    }

    public List<MenuChatData> getMenu() {
        return menu;
    }

    public String getShowPayHint() {
        return showPayHint;
    }

    public String getBonusMessage() {
        return bonusMessage;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }
}
