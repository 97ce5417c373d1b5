/*
 * Gson reads the VIP offers: an interval, the user's money and variants, each with days, price,
 * store SKU and thing name.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * VIP prices: the variants, the interval and the user's money.
 */
public class PaySuper {
    @SerializedName("interval")
    private Integer interval;
    @SerializedName("money")
    private Integer money;
    @SerializedName("variants")
    private List<Variant> variants;

    /**
     * No unit is attached here; it is null when the key is absent.
     */
    public Integer getInterval() {
        return interval;
    }

    public Integer getMoney() {
        return money;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    /**
     * Only Gson sets these fields; the class has no constructor or setters.
     */
    public static class Variant {
        @SerializedName("days")
        private Integer days;
        @SerializedName("price")
        private Integer price;
        /** The store's product that buys this variant when the coins fall short. */
        @SerializedName("android_sku")
        private String androidSku;
        @SerializedName("thing_name")
        private String thingName;

        public Integer getDays() {
            return days;
        }

        public Integer getPrice() {
            return price;
        }

        /**
         * Null when the server sends no "android_sku" for this variant.
         */
        public String getAndroidSku() {
            return androidSku;
        }

        public String getThingName() {
            return thingName;
        }
    }
}
