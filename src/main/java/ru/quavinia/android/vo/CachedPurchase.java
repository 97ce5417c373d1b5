/*
 * Pairs a product id with a billing-library Purchase. Equality and hash follow the purchase alone,
 * so a CachedPurchase also compares equal to a bare Purchase it wraps.
 */
package ru.quavinia.android.vo;

import com.android.billingclient.api.Purchase;

public class CachedPurchase {

    private String productId;
    private Purchase purchase;

    public CachedPurchase(String productId, Purchase purchase) {
        this.productId = productId;
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CachedPurchase) {
            // productId is ignored; purchase must be non-null here and in hashCode, since both
            // dereference it.
            return purchase.equals(((CachedPurchase) obj).purchase);
        } else if (obj instanceof Purchase) {
            return purchase.equals(obj);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return purchase.hashCode();
    }
}
