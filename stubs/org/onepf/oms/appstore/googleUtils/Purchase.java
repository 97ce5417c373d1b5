/*
 * Stand-in for OpenIAB's Purchase (see org.onepf.oms.OpenIabHelper): a store's purchase record.
 */
package org.onepf.oms.appstore.googleUtils;

public class Purchase {
    private final String appstoreName;
    private String itemType;
    private String sku;
    private String developerPayload;
    private String orderId;
    private String originalJson;
    private String signature;

    public Purchase(String appstoreName) {
        this.appstoreName = appstoreName;
    }

    public String getAppstoreName() {
        return appstoreName;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    /**
     * No setter here, so this is always null, like originalJson and signature; the library's
     * Purchase has setters for all three.
     */
    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "): {\"sku\":\"" + sku + "\",\"payload\":\"" + developerPayload + "\"}";
    }
}
