/*
 * Immutable holder for one product: every field is set once by the constructor and is read only
 * through getters, with the store's raw JSON kept next to the parsed price, title and description.
 */
package ru.quavinia.android.vo;

/**
 * A Play product as stored in sku_details: the store's details plus whether it can still be bought
 * and the app's own product type.
 */
public class AugmentedSkuDetails {

    private boolean canPurchase;
    private String sku;
    private String skuType;
    private String price;
    private String title;
    private String description;
    private String originalJson;
    private String type;

    /**
     * Seven String parameters follow canPurchase in a fixed order, so swapped arguments still
     * compile. Callers must keep sku, skuType, price, title, description, originalJson and type in
     * this order.
     */
    public AugmentedSkuDetails(boolean canPurchase, String sku, String skuType, String price, String title,
                               String description, String originalJson, String type) {
        this.canPurchase = canPurchase;
        this.sku = sku;
        this.skuType = skuType;
        this.price = price;
        this.title = title;
        this.description = description;
        this.originalJson = originalJson;
        this.type = type;
    }

    public boolean getCanPurchase() {
        return canPurchase;
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getType() {
        return type;
    }
}
