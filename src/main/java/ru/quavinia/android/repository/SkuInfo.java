/*
 * Plain data holder for one product's pricing, serialized by Gson under the snake_case keys in its
 * annotations. The four-argument constructor fills only the regular price fields and leaves the
 * intro fields null and hasIntro false. The eight-argument constructor first delegates to it and
 * then sets the intro fields. The getters return the public fields unchanged, so callers may also
 * read or write the fields directly.
 */
package ru.quavinia.android.repository;

import com.google.gson.annotations.SerializedName;

/**
 * One product offered for sale, as sent to the page inside {@link ResponseSkus} (Gson).
 *
 * WebBillingRepository fills it from an in-app SkuDetails (price, price in micros, currency code)
 * or from the pricing phases of a subscription offer. For a subscription offer with an
 * introductory phase the regular price is the second phase, and the first phase is carried in the
 * intro fields. The JSON keys follow the ones the app already sends for a purchase
 * (price, price_amount_micros, price_currency_code).
 */
public class SkuInfo {

    @SerializedName("product_id")
    public String productId;

    /** Formatted price, e.g. "1,99 €". */
    @SerializedName("price")
    public String price;

    /**
     * Price in millionths of the currency unit, so 1990000 means 1.99. The field is boxed, so it
     * may be null, and Gson then leaves it out of the JSON by default.
     */
    @SerializedName("price_amount_micros")
    public Long priceAmountMicros;

    @SerializedName("price_currency_code")
    public String priceCurrencyCode;

    /** Price of the introductory phase in micros; null when the offer has none. */
    @SerializedName("intro_price_amount_micros")
    public Long introPriceAmountMicros;

    /** ISO 8601 period of the introductory phase, e.g. "P1W". */
    @SerializedName("intro_billing_period")
    public String introBillingPeriod;

    /** Number of billing cycles of the introductory phase. */
    @SerializedName("intro_billing_cycle_count")
    public Integer introBillingCycleCount;

    /**
     * Primitive, so it is always present in the JSON. It is false for objects built with the
     * four-argument constructor.
     */
    @SerializedName("has_intro")
    public boolean hasIntro;

    public SkuInfo(String productId, String price, Long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public SkuInfo(String productId, String price, Long priceAmountMicros, String priceCurrencyCode,
                   Long introPriceAmountMicros, String introBillingPeriod, Integer introBillingCycleCount,
                   boolean hasIntro) {
        // Delegation sets the regular price first. The intro values are stored as given, and
        // hasIntro is taken from the caller rather than derived from the intro fields.
        this(productId, price, priceAmountMicros, priceCurrencyCode);
        this.introPriceAmountMicros = introPriceAmountMicros;
        this.introBillingPeriod = introBillingPeriod;
        this.introBillingCycleCount = introBillingCycleCount;
        this.hasIntro = hasIntro;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public Long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public Long getIntroPriceAmountMicros() {
        return introPriceAmountMicros;
    }

    public String getIntroBillingPeriod() {
        return introBillingPeriod;
    }

    public Integer getIntroBillingCycleCount() {
        return introBillingCycleCount;
    }

    public boolean hasIntro() {
        return hasIntro;
    }
}
