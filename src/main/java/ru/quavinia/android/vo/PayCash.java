/*
 * Gson reads the user's money and a list of coin package variants. Each variant has a name, a
 * price, a description, two rub prices, bonus values and a profit percentage. Variants can also be
 * built by hand through their constructor. Neither Gson's keys nor the constructor cover
 * expireDate; it is filled only by setExpireDate.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * Coin packages for sale.
 */
public class PayCash {
    @SerializedName("money")
    private Integer money;
    @SerializedName("variants")
    private List<Variant> variants;

    public Integer getMoney() {
        return money;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    public static class Variant {
        @SerializedName("thing_name")
        private String thingName;
        @SerializedName("price")
        private Integer price;
        @SerializedName("description")
        private String description;
        /**
         * priceRub is a String while oldPriceRub is an Integer, so comparing the two needs a parse
         * first.
         */
        @SerializedName("price_rub")
        private String priceRub;
        @SerializedName("price_bonus")
        private Integer priceBonus;
        @SerializedName("bonus")
        private Integer bonus;
        @SerializedName("old_price_rub")
        private Integer oldPriceRub;
        /**
         * A boxed percentage; it is null when the key is missing.
         */
        @SerializedName("profit_perc")
        private Integer profitPerc;

        /**
         * Stores every argument as given and leaves expireDate null until setExpireDate is called.
         */
        public Variant(String thingName, Integer price, String description, String priceRub, Integer priceBonus, Integer bonus, Integer oldPriceRub, Integer profitPerc) {
            this.thingName = thingName;
            this.price = price;
            this.description = description;
            this.priceRub = priceRub;
            this.priceBonus = priceBonus;
            this.bonus = bonus;
            this.oldPriceRub = oldPriceRub;
            this.profitPerc = profitPerc;
        }

        public String getThingName() {
            return thingName;
        }

        public Integer getPrice() {
            return price;
        }

        public String getDescription() {
            return description;
        }

        public String getPriceRub() {
            return priceRub;
        }

        public Integer getPriceBonus() {
            return priceBonus;
        }

        public Integer getBonus() {
            return bonus;
        }

        public Integer getOldPriceRub() {
            return oldPriceRub;
        }

        public Integer getProfitPerc() {
            return profitPerc;
        }
    
        /** Until when the stored variant is offered (the expire column); not sent by the server. */
        private Date expireDate;

        /**
         * Null for any variant that was parsed or constructed and never given a date.
         */
        public Date getExpireDate() {
            return expireDate;
        }

        public void setExpireDate(Date expireDate) {
            this.expireDate = expireDate;
        }
    }
}
